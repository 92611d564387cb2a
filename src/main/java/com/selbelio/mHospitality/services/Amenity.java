/*
 * Posts an amenity request built from an id and comments, and returns the parsed Objects.Generic
 * reply. runAmenity turns the two stored values into JSON through JsonRequests, sends it with the
 * shared Loader.client and parses the answer with JsonResponses. On a caught failure it returns
 * null and leaves a category string in Loader.exeption.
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

public class Amenity {

	String ID;
	String COMMENTS;
	
	public Amenity(String id,String comments){
		ID = id;
		COMMENTS = comments;
	}
	
	public Objects.Generic runAmenity() throws JSONException{
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getAmenitiesRequest(ID, COMMENTS);
		Objects.Generic item = null;
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/amenity/v2/receive.json");
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost);
	  		
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the body is read and any later lines are dropped. An empty
	        // body gives a null json.
	        String json = reader.readLine();
	        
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
	  		// By this point the body has already been read and consumed, so the abort only affects
	  		// the request object.
	  		httppost.abort();
	  		e.printStackTrace();
	    }
		return item;
	}
	
}
