/*
 * Submits a flight search made of passenger names, origin, destination, flight time and a loose
 * flag as a JSON POST, and returns the reply parsed into a Generic object. The body is built
 * before the try, so its JSONException goes to the caller. Failures during the exchange are stored
 * in the static Loader.exeption, and the method returns null.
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
 * Creates a FindAFlight met calling the runFindAFlight to return the New Generic
 */
public class FindAFlight {

	String NAMES;
	String TO;
	String FROM;
	String FLIGHTAT;
	/**
	 * Passed unchanged to getFindAFlightRequest as its last argument.
	 */
	boolean LOOSE;
	
	public FindAFlight(String names, String from, String to, String flight_at, boolean loose) {
		this.NAMES = names;
		this.TO = to;
		this.FROM = from;
		this.FLIGHTAT = flight_at;
		this.LOOSE = loose;
	}
	
	public Objects.Generic  runFindAFlight() throws JSONException{
		  final JsonRequests jsonRequest    = new JsonRequests();
		  // Arguments go in the order names, from, to, time, loose, matching the constructor's
		  // parameter order even though the constructor assigns TO before FROM.
		  JSONObject message = jsonRequest.getFindAFlightRequest(this.NAMES, this.FROM, this.TO, this.FLIGHTAT, this.LOOSE);
		  Objects.Generic response = null;
	      // This path has no ".json" suffix.
	      String sendUrl = Loader.serverUrl + "mobile/findflight/v2/receive"; 
	     
	      HttpPost httpPost = null;
	      httpPost = new HttpPost(sendUrl);           
	        
	        try{
	                 
	                	
	                
	                httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                String jsonResponse = reader.readLine();
	                
	                // Released before parsing, so an IOException here returns null.
	                httpResponse.getEntity().consumeContent();
	                
	                JsonResponses parseResponse = new JsonResponses();
	                
				    response = parseResponse.getGenericResponse(jsonResponse);
	                
	                
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	// getGenericResponse rejected the reply; the request is aborted and null is
	        	// returned.
	        	Loader.exeption = "JSON";
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
	
}
