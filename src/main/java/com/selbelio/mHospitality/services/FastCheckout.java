/*
 * Submits a fast checkout with a date and a comment as a JSON POST and returns the server's reply
 * parsed into a Generic object. JsonRequests shapes the body before the network call, so its
 * JSONException goes to the caller. Exceptions during sending, reading or parsing are caught and
 * recorded as "CLIENT", "INTERNET" or "JSON" in the static Loader.exeption, and null is returned.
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

/**
 *  Creates a FastCheckout met calling the runFastCheckout method to return a new Generic object
 */
public class FastCheckout {

	String DATE;
	String COMMENTS;
	
	/**
	 * The second argument is kept as COMMENTS and sent alongside the date.
	 */
	public FastCheckout(String date, String text) {
		this.DATE = date;
		this.COMMENTS = text;
	}
	
	public Objects.Generic  runFastCheckout() throws JSONException{
		  final JsonRequests jsonRequest    = new JsonRequests();
		  JSONObject message = jsonRequest.getFastCheckoutRequest(this.DATE, this.COMMENTS);
		  Objects.Generic response = null;
	      String sendUrl = Loader.serverUrl + "mobile/earlycheckout/v2/receive.json"; 
	    
		  HttpPost httpPost = null;
	      httpPost = new HttpPost(sendUrl);           
	        
	        try{
	                 
	                httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                // Declares JSON in both directions, matching the body built by
	                // getFastCheckoutRequest and the parser used below.
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                // Only the first line of the reply is parsed; an empty body yields null.
	                String jsonResponse = reader.readLine();
	                // Released before parsing, so an IOException here leaves response null.
	                httpResponse.getEntity().consumeContent();
	                
	                JsonResponses parseResponse = new JsonResponses();
	                
	                response = parseResponse.getGenericResponse(jsonResponse);
	                
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	Loader.exeption = "JSON";
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
