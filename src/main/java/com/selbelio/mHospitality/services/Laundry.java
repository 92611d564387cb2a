/*
 * Places a laundry request with a date and comment text as a JSON POST and returns the reply
 * parsed into a Generic object. getLaundryRequest builds the body before the try, so its
 * JSONException goes to the caller. During the exchange, client protocol, I/O and JSON errors set
 * "CLIENT", "INTERNET" or "JSON" in the static Loader.exeption, and the method returns null.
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
 * Creates a Laundry met calling the runLaundry to return a new Generic object
 */
public class Laundry {

	String DATE;
	String COMMENTS;
	
	/**
	 * The text argument is stored as COMMENTS and sent with the date.
	 */
	public Laundry(String date, String text) {
		this.DATE = date;
		this.COMMENTS = text;
	}
	
	public Objects.Generic runLaundry() throws JSONException{
		  final JsonRequests jsonRequest    = new JsonRequests();
		  JSONObject message = jsonRequest.getLaundryRequest(this.DATE, this.COMMENTS);
		  Objects.Generic response = null;
	      String sendUrl = Loader.serverUrl + "mobile/laundry/v2/receive"; 
	   
		  HttpPost httpPost = null;
	      httpPost = new HttpPost(sendUrl);           
	        
	        try{
	                
	                httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                // Only the first line of the body is parsed; an empty body hands null to the
	                // parser.
	                String jsonResponse = reader.readLine();
	                // Released before parsing, so an IOException here ends with null.
	                httpResponse.getEntity().consumeContent();
	                
	                JsonResponses parseResponse = new JsonResponses();
	                
	                response = parseResponse.getGenericResponse(jsonResponse);
	                
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	Loader.exeption = "JSON";
	        	// The reply failed to parse; the request is aborted before null is returned.
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
