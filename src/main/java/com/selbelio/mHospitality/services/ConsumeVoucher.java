/*
 * Redeems a voucher code by posting it as JSON to the consume endpoint, and returns the parsed
 * Objects.Generic reply. The code stored by the constructor goes through JsonRequests to form the
 * body. The shared Loader.client sends it, and JsonResponses reads the answer. On a caught
 * failure, null is returned and Loader.exeption holds the category.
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

public class ConsumeVoucher {

	JsonResponses jsonResponse = new JsonResponses();
	String code;
	
	public ConsumeVoucher(String CODE){
		code = CODE;
	}
	
	/**
	 * Request building happens before the try block, so a JSONException raised there is thrown to
	 * the caller.
	 */
	public Objects.Generic runConsume() throws JSONException{
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getConsumeRequest(code);
		Objects.Generic item = null;
		// The endpoint is fixed. The voucher code travels only in the JSON body, not in the URL.
		String url = Loader.serverUrl+"mobile/vouchers/consume";
	  	HttpPost httppost = new HttpPost(url);
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost); 
	  		
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the reply is read, so a reply spread over several lines would
	        // be cut short.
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
