/*
 * Fetches one hotel's settings with a GET on the shared Loader.client and parses the JSON reply
 * into a HotelSetings object through getHotelEditorResponse. Caught failures record a code in the
 * static Loader.exeption, and the method returns null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

/**
 * Creates an HotelSettings met calling the runHotelSettings method to return an 
 *  new HotelSetings item
 */
public class HotelSettings {

	/**
	 * The hotel id sits in the middle of the path, e.g. "7" gives
	 * "mobile/hotelsettings/7/list.json".
	 */
	private String HOTELID;
	
	public HotelSettings(String hotelId) {
		this.HOTELID = hotelId;
	}
	
	public Objects.HotelSetings runHotelSettings(){
		  Objects.HotelSetings response = null;
		  
	      String loginUrl = Loader.serverUrl + "mobile/hotelsettings/" + this.HOTELID + "/list.json"; 
	   
	        HttpGet loginPost = new HttpGet(loginUrl);
	        
	        try{	        	
	            HttpResponse httpResponse = Loader.client.execute(loginPost);  
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	            // Only the first line of the body is parsed.
	            String jsonResponse = reader.readLine();	            
	            
	            JsonResponses parseResponse = new JsonResponses();
	            response = parseResponse.getHotelEditorResponse(jsonResponse);
	            
	            // Runs after parsing, so an IOException here still returns the parsed settings
	            // with Loader.exeption set to "INTERNET".
	            httpResponse.getEntity().consumeContent();
	            
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	Loader.exeption = "JSON";
	        	loginPost.abort();
	            j.printStackTrace();
	        }			
		
		return response;
	}
}
