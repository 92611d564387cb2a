/*
 * Sends free text together with a list of TailorItem entries to the dream service as a JSON POST
 * and parses the reply into a Generic object. JsonRequests builds the body before any network
 * work, so a JSONException from that step escapes to the caller. Errors during the exchange are
 * recorded in the static Loader.exeption, and the method returns null.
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
 * Creates a DreamServiceCall met calling the runDreamServiceCall method to return a new Generic object
 */
public class DreamServiceCall {

	String TEXT;
	ArrayList<Objects.TailorItem> LIST;
	
	public DreamServiceCall(String text, ArrayList<Objects.TailorItem> list) {
		this.TEXT = text;
		this.LIST = list;
	}
	
	public Objects.Generic runDreamServiceCall() throws JSONException{
		  final JsonRequests request    = new JsonRequests();
		  // Built outside the try block, so a failure here propagates as the declared
		  // JSONException instead of setting Loader.exeption.
		  JSONObject message = request.getTailorMadeRequest(this.TEXT, this.LIST);
		  
		  Objects.Generic response = null;
	      String sendUrl = Loader.serverUrl + "mobile/dreamservice/v2/receive.json"; 
		  HttpPost httpPost = null;
	      httpPost = new HttpPost(sendUrl);           
	        
	        try{

	        		httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                String jsonResponse = reader.readLine();
	                // Released before parsing, so an IOException here skips the parse, and the
	                // method returns null with Loader.exeption set to "INTERNET".
	                httpResponse.getEntity().consumeContent();
	                
	                JsonResponses parseResponse = new JsonResponses();
	                
	                response = parseResponse.getGenericResponse(jsonResponse);
	         
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	Loader.exeption = "JSON";
	        	// Reached when getGenericResponse rejects the reply; the request on Loader.client
	        	// is aborted and null is returned.
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
