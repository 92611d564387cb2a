/*
 * Fetches the current customer's profile with a GET request and returns it as an
 * Objects.CustomerProfile. The path contains no customer id, so which profile comes back depends
 * on what the shared Loader.client sends with the request.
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

public class CustomerShow {

	/**
	 * This parser is created with each CustomerShow and reused across calls on the same instance.
	 */
	JsonResponses jsonResponse = new JsonResponses();
	
	public Objects.CustomerProfile runCustomerShow(){
		Objects.CustomerProfile item = null;
		String url = Loader.serverUrl+"mobile/customer/show.json";
		HttpGet httpget = new HttpGet(url);
	  	try {  
	  		
	  		HttpResponse response = Loader.client.execute(httpget);
	  		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        // Parsing happens before the entity is consumed. A parse error skips consumeContent,
	        // and the JSON catch aborts the GET instead.
	        item = jsonResponse.getCustomerResponse(json);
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
