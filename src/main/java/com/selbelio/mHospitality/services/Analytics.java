/*
 * Sends a tracking payload to the public track endpoint and returns the parsed Objects.Generic
 * reply. The caller supplies a ready JSONObject and a token, which JsonRequests combines into the
 * request body. The reply goes through JsonResponses. On a caught failure, null comes back and
 * Loader.exeption names the category.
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

public class Analytics {

	String TOKEN;
	JSONObject analyticsObj;
	
	public Analytics(JSONObject obj, String token){
		analyticsObj = obj;
		TOKEN = token;
	}
	
	/**
	 * The throws clause covers the request building done before the try. A JSONException raised
	 * there is not caught here.
	 */
	public Objects.Generic runAnalytics() throws JSONException{
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getAnalyticsRequest(analyticsObj, TOKEN);
		Objects.Generic item = null;
    	
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/public/node/track.json");
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost);
	  		
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the response is parsed, so this assumes the server sends its
	        // JSON on a single line.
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
	  		httppost.abort();
	  		e.printStackTrace();
	    }
		return item;
	}
}
