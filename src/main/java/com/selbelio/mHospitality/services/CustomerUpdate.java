/*
 * Updates the customer's profile by posting six stored fields as a URL-encoded form, and returns
 * the parsed Objects.Generic reply. Unlike the JSON-posting services, runCustomerUpdate builds the
 * body itself from name-value pairs. It sends them with the shared Loader.client and parses the
 * JSON answer through JsonResponses. On a caught failure it returns null and sets Loader.exeption
 * to CLIENT, INTERNET or JSON.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CustomerUpdate {

	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	
	String NAME;
	String SURNAME;
	String DOB;
	String GENDER;
	String SOCIAL;
	String NATIONALITY;
	
	public CustomerUpdate(String name,String surname, String dob, String gender, String social, 
			String nationality){
		NAME = name;
		SURNAME = surname;
		DOB = dob;
		GENDER = gender;
	    SOCIAL = social;
	    NATIONALITY = nationality;
	}
	
	public Objects.Generic runCustomerUpdate() throws JSONException{
		Objects.Generic item = null;
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/customer/update.json");
	  	List<NameValuePair> nameValuePairs;
	  	
	  	try {  
	  		// The social flag is sent only when it equals "on", ignoring case. For example, "ON"
	  		// yields six pairs with the social pair first, while "off" yields five pairs and omits
	  		// the key. A null SOCIAL throws NullPointerException here, which none of the catches
	  		// handle.
	  		if(SOCIAL.equalsIgnoreCase("on")){
	  			// The 6 and 5 are only initial list capacities matching the pair counts, not
	  			// limits.
	  			nameValuePairs = new ArrayList<NameValuePair>(6);
	  			nameValuePairs.add(new BasicNameValuePair("customermobiletype[social]", SOCIAL));
	  		}
	  		else
	  			nameValuePairs = new ArrayList<NameValuePair>(5);
	  		
	  	    nameValuePairs.add(new BasicNameValuePair("customermobiletype[name]", NAME));
	        nameValuePairs.add(new BasicNameValuePair("customermobiletype[surname]", SURNAME));
	        nameValuePairs.add(new BasicNameValuePair("customermobiletype[dob]", DOB));
	        nameValuePairs.add(new BasicNameValuePair("customermobiletype[gender]", GENDER));
	        nameValuePairs.add(new BasicNameValuePair("customermobiletype[nationality]", NATIONALITY));
	  		
	  		// UrlEncodedFormEntity encodes each pair as key=value joined by "&", so brackets in
	  		// keys such as customermobiletype[name] are percent-encoded on the wire.
	  		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
	  		// The Content-Type is set to match the form body, while Accept still asks for a JSON
	  		// reply.
	  		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost);
	  		
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the reply is parsed. Consuming the entity before parsing is
	        // safe because that line is already stored.
	        String json = reader.readLine();
	        
        	response.getEntity().consumeContent();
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
