/*
 * Cancels a request by its id with a GET call and returns the parsed Objects.Generic reply. A
 * failure yields null and a category string in Loader.exeption.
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

public class Cancel {
	
	/**
	 * One parser is created per Cancel instance and reused by every runCancel call on it.
	 */
	JsonResponses jsonResponse = new JsonResponses();
	String ID;
	
	public Cancel(String id) {
		ID = id;
	}
	
	public Objects.Generic runCancel() {
		Objects.Generic item = null;
		// For example, ID "15" gives serverUrl + "mobile/requests/15/cancel". The id is
		// concatenated into the path without encoding.
		String url = Loader.serverUrl+"mobile/requests/"+ID+"/cancel";
		HttpGet httpget = new HttpGet(url);
	  	try {  
	  		
	  		HttpResponse response = Loader.client.execute(httpget); 
	  		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        // Only the first line of the response is parsed. If parsing throws, the entity is not
	        // consumed, and the JSON catch aborts the request.
	        item = jsonResponse.getGenericResponse(json);
	        response.getEntity().consumeContent();  
	  	}
	  	catch (ClientProtocolException e) {
	  		Loader.exeption="CLIENT";
	  	}
	  	catch (IOException e) {
	  		Loader.exeption="INTERNET";
	  	}
	  	catch (JSONException e) {
	  		Loader.exeption="JSON";
	  		httpget.abort();
	  		e.printStackTrace();
	    }
		return item;
	}
	
}
