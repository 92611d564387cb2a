/*
 * Sends a device advertise request and turns the server's reply into an Objects.Generic. The
 * constructor only stores the eight values. runAdvertise builds a JSON body from them through
 * JsonRequests, posts it with the shared Loader.client, reads the whole reply and parses it with
 * JsonResponses. On a caught failure it returns null and records a category string in the shared
 * static Loader.exeption.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertise {

	String DEVICE;
	String DEVICETOKEN;
    String HOTELID;
    String LANGUAGE;
    String SOFTWAREVERSION;
    String HARDWAREVERSION;
    String REGION;
    String MAC;
	
	public Advertise(String device, String devicetoken, String hotelid, String language, 
			String softwareversion, String hardwareversion, String region, String mac){
		DEVICE = device;
		DEVICETOKEN = devicetoken;
		HOTELID = hotelid;
		LANGUAGE = language;
		SOFTWAREVERSION = softwareversion;
		HARDWAREVERSION = hardwareversion;
		REGION = region;
		MAC = mac;
	}
	
	/**
	 * The request is built before the try block, so a JSONException raised while building it
	 * reaches the caller instead of being recorded in Loader.exeption.
	 */
	public Objects.Generic runAdvertise() throws JSONException{
		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getAdvertiseRequest(DEVICE, DEVICETOKEN, HOTELID, LANGUAGE, SOFTWAREVERSION, 
				HARDWAREVERSION, REGION, MAC);
		Objects.Generic item = null;
    	
	  	// The path is appended straight to Loader.serverUrl with no separator added between them.
	  	HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/device/v2/advertise.json");
	  	
	  	try {  
	  		httppost.setEntity(new StringEntity(jObj.toString())); 
	  		httppost.setHeader("Content-Type", "application/json");
	  		httppost.setHeader("Accept", "application/json");
	  		HttpResponse response = Loader.client.execute(httppost);
	  		
	  		HttpEntity httpEntity = response.getEntity();
	        InputStream is = httpEntity.getContent();                   
	        // The body is decoded as UTF-8 through an 8-character buffer.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        // Every line of the body is kept, each followed by a space, so a reply split into the
	        // lines "{" and "}" becomes "{ } ". The line breaks are lost but the JSON text still
	        // parses.
	        while ((line = reader.readLine()) != null)
	        {
	                sb.append(line + " ");
	        }
	        is.close();
	        String json = sb.toString();
	        
        	// The text is already held in json, so consuming the rest of the entity here only
        	// releases the connection for reuse by the shared client.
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
