/*
 * Registers a guest with twelve stored values, such as name, contact details, voucher and room,
 * and returns the server's Objects.Generic reply. runRegister converts the values to JSON through
 * JsonRequests, posts them with the shared Loader.client, gathers every line of the reply and
 * parses it through JsonResponses. On a caught error it returns null and sets Loader.exeption to
 * CLIENT, INTERNET or JSON.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoRegister {

    String NAME;
    String SURNAME;
    String EMAIL;
    String DOB;
    String MOBILE;
    String NATIONALITY;
    String COMMENTS;
    String VOUCHER;
    String CHECKIN;
    String STAYS;
    String ROOM;
    String HOTEL_ID;
	
	public AutoRegister(String name, String surname, String email, String dob, String mobile, String nationality,
			String comments, String voucher, String checkin, String stays, String room, String hotelid){
		NAME = name;
		SURNAME = surname;
		EMAIL = email;
		DOB = dob;
		MOBILE = mobile;
		NATIONALITY = nationality;
	    COMMENTS = comments;
	    VOUCHER = voucher;
	    CHECKIN = checkin;
	    STAYS = stays;
	    ROOM = room;
	    HOTEL_ID = hotelid;
	}
	

	/**
	 * The JSON body is built outside the try block. If building it throws a JSONException, that
	 * exception leaves this method without being recorded in Loader.exeption.
	 */
	public Objects.Generic runRegister() throws JSONException{
		Objects.Generic item = null;
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getAutoRegisterRequest(NAME, SURNAME, EMAIL, DOB, MOBILE, NATIONALITY,
				COMMENTS, VOUCHER, CHECKIN, STAYS, ROOM, HOTEL_ID);
	  	// Unlike most sibling endpoints, this path carries no .json suffix.
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/customer/autoregister/v2");
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost); 
	  		
	        InputStream is = response.getEntity().getContent();                   
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        // All lines are joined with a trailing space each, so the reply "{" then "}" is parsed
	        // as "{ } ". The JSON is not cut short when the server spreads it over several lines.
	        while ((line = reader.readLine()) != null)
	        {
	                sb.append(line + " ");
	        }
	        // The stream is closed and the entity consumed before parsing, because the whole reply
	        // is already held in json.
	        is.close();
	        String json = sb.toString();
	        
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
	  		e.printStackTrace();
	    }
		return item;
	}
	
}
