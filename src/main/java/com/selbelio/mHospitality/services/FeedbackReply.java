/*
 * Sends a list of Answer objects as a JSON POST to the answer endpoint and returns the reply
 * parsed into a Generic object. The JSON helpers are instance fields shared by repeated calls. The
 * body is built before the try, so its JSONException reaches the caller, while failures during the
 * exchange set the static Loader.exeption and return null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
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
 * Creates a FeedbackReply met calling the runFeedbackReply method to returns a new Generic object
 */
public class FeedbackReply {

	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	
	/**
	 * The answers to submit; the list is held by reference, so changes the caller makes before
	 * runFeedbackReply is called are what gets sent.
	 */
	ArrayList<Objects.Answer> LIST;
	
	public FeedbackReply(ArrayList<Objects.Answer> list) {
		this.LIST = list;
	}
	
	public Objects.Generic runFeedbackReply() throws JSONException{
		  
		// Outside the try block: a JSONException here is thrown to the caller and Loader.exeption
		// is not set by this method.
		JSONObject message = jsonRequest.getFeedbackReplyV2Request(this.LIST);
		Objects.Generic response = null;
	    String sendUrl = Loader.serverUrl + "mobile/answer/v2/receive.json"; 
	    HttpPost httpPost = null;
	    httpPost = new HttpPost(sendUrl);           
	        
	        try{	         
	                 
	            	

	            	
	            	httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                String jsonResponseData = reader.readLine();
	                // Released before parsing, so an IOException here returns null.
	                httpResponse.getEntity().consumeContent();
	                response = jsonResponse.getGenericResponse(jsonResponseData);
	         
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	// The reply could not be parsed; the request is aborted.
	        	Loader.exeption = "JSON";
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
