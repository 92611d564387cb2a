/*
 * Fetches the dream list for one language with a GET on the shared Loader.client and turns the
 * JSON reply into TailorCategory objects through JsonResponses. Caught failures leave a code in
 * the static Loader.exeption, and the method then returns null.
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
 * Creates a DreamList met calling the runDreamList method to return an 
 *  ArrayList of TailorCategory
 */
public class DreamList {

	/**
	 * Language code used as the final path segment, e.g. "en" gives "mobile/dream/list.json/en"
	 * after Loader.serverUrl.
	 */
	String LANG;
		
	public DreamList(String lang) {
		this.LANG = lang;
	}
	
	public ArrayList<Objects.TailorCategory> runDreamList(){
		  ArrayList<Objects.TailorCategory> response = null;
		  
	      String loginUrl = Loader.serverUrl + "mobile/dream/list.json/" +this.LANG; 
	   
	      HttpGet loginPost = new HttpGet(loginUrl);
	        
	        try{	        	
	            HttpResponse httpResponse = Loader.client.execute(loginPost);  
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	            // Only the first line of the body is read and handed to the parser as the whole
	            // JSON text; an empty body gives null.
	            String jsonResponse = reader.readLine();	            
	            
	            JsonResponses parseResponse = new JsonResponses();
	            response = parseResponse.getTailorItemsResponse(jsonResponse);
	            
	            // Runs after parsing, so an IOException here keeps the parsed list as the result
	            // while Loader.exeption is set to "INTERNET".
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
