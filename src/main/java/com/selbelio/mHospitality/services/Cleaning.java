/*
 * Submits a cleaning request with a date and comments, and returns the server's parsed
 * Objects.Generic reply. runCleaning builds the JSON through JsonRequests, posts it with the
 * shared Loader.client and parses the answer through JsonResponses. On a caught failure it returns
 * null and labels the cause in Loader.exeption.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Cleaning {

	String DATE;
	String COMMENTS;
	
	public Cleaning(String date,String comments){
		DATE = date;
		COMMENTS = comments;
	}
	
	/**
	 * A JSONException from building the request escapes this method, since it happens before the
	 * try block.
	 */
	public Objects.Generic runCleaning() throws JSONException{
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getCleaningRequest(DATE, COMMENTS);
		Objects.Generic item = null;
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/cleaning/v2/receive.json");
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost);
	  		
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the body is read. Later lines are ignored, and an empty body
	        // leaves json null.
	        String json = reader.readLine();
	        
        	// Consuming the entity before parsing is safe because the line needed is already held
        	// in json.
        	response.getEntity().consumeContent();
        	JsonResponses jsonResponse = new JsonResponses();
        	item = jsonResponse.getGenericResponse(json);
	  	}
	  	catch (ClientProtocolException e) {
	  		Loader.exeption="CLIENT";
	  	}
	  	catch (IOException e) {
	  		Loader.exeption="INTERNET";
	  	}
	  	catch (JSONException e) {
	  		Loader.exeption="JSON";
	  		httppost.abort();
	  		e.printStackTrace();
	    }
		return item;
	}
	
}
