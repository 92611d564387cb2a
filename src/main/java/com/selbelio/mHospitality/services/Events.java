/*
 * Loads the event categories of one hotel in one language through a GET on the shared
 * Loader.client and parses the JSON reply into CategoryEvents objects. Both constructor values go
 * into the URL path. Caught failures leave a code in the static Loader.exeption, and the method
 * returns null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

/**
 * Creates a Events met calling the runEvents method to return an 
 *  new ArrayList of CategoryEvents
 */
public class Events {

	String HOTELID;
	String LANG;
		
	public Events(String hotelId, String lang) {
		this.HOTELID = hotelId;
		this.LANG = lang;
	}
	
	public ArrayList<Objects.CategoryEvents> runEvents(){
		  ArrayList<Objects.CategoryEvents> response = null;
		  
	      // With hotel id "12" and language "en", the path becomes
	      // "mobile/public/eventcategory/list/12.json/en" after Loader.serverUrl.
	      String loginUrl = Loader.serverUrl + "mobile/public/eventcategory/list/" + this.HOTELID + ".json/" + this.LANG; 
	   
	        HttpGet loginPost = new HttpGet(loginUrl);
	        
	        try{	        	
	            HttpResponse httpResponse = Loader.client.execute(loginPost);  
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	            // Only the first line of the body is parsed; an empty body gives null here.
	            String jsonResponse = reader.readLine();	            
	            
	            JsonResponses parseResponse = new JsonResponses();
	            response = parseResponse.getEventResponse(jsonResponse);
	            
	            // Comes after parsing, so an IOException here still returns the parsed list while
	            // Loader.exeption reads "INTERNET".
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
