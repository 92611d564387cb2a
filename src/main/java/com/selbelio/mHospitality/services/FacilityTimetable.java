/*
 * Requests the timetable of one facility for one date by POSTing a JSON body, and returns the
 * reply parsed into a list of strings. The request and response helpers are created once per
 * instance and reused across calls of runFacilityTimetable. Errors during the exchange are stored
 * as a code in the static Loader.exeption and null is returned, while a JSONException from
 * building the body reaches the caller.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a FacilityTimetable met calling the runFacilityTimetable method to return an 
 *  new ArrayList of String
 */
public class FacilityTimetable {

	/**
	 * Per-instance helpers; jsonResponse is the parser, which is why the raw reply below is named
	 * jsonResponseData.
	 */
	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	
	String ID;
	String DATE;
	
	public FacilityTimetable(String id, String date) {
		this.ID = id;
		this.DATE = date;
	}
	
	public ArrayList<String> runFacilityTimetable() throws JSONException{
		  
		// Built before the try block, so failures here surface as the declared JSONException.
		JSONObject message = jsonRequest.getFacilityTimetableRequest(this.ID, this.DATE);
		ArrayList<String> response = null;
	    String sendUrl = Loader.serverUrl + "mobile/facility/v2/timetable.json"; 
	    HttpPost httpPost = null;
	    httpPost = new HttpPost(sendUrl);           
	        
	        try{

	            	
	            	httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                String jsonResponseData = reader.readLine();
	                // Released before parsing, so an IOException here ends the call with null.
	                httpResponse.getEntity().consumeContent();
	                response = jsonResponse.getTimetableResponse(jsonResponseData);
	                
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	// Reached when getTimetableResponse rejects the reply; the request is aborted and
	        	// null is returned.
	        	Loader.exeption = "JSON";
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
