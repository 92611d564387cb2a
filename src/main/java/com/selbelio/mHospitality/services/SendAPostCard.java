/*
 * Posts a postcard request for one hotel and returns the parsed reply. The constructor keeps five
 * strings. runSendAPostCard builds the body from four of them and uses HOTELID only in the request
 * path. It then posts through the shared Loader.client and parses the reply into an
 * Objects.Generic, setting Loader.exeption and returning null on a caught error.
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

public class SendAPostCard {

	// DEFINE VARIABLES NEEDED
	String HOTELID;
	String TO;
	String FROM;
	String ID;
	String COMMENTS;
	
	
	// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
	public SendAPostCard(String hotelId,String to,String from,String id,String comments) {
		HOTELID=hotelId;
		TO=to;
		FROM=from;
		ID=id;
		COMMENTS=comments;
	}
	
	
	// GET SEND A POSTCARD RESPONSE
	public Objects.Generic runSendAPostCard() throws JSONException {

		JsonRequests jsonRequest =new JsonRequests();
		JSONObject jObj=jsonRequest.getPostcardRequest(TO, FROM, ID, COMMENTS);
		Objects.Generic item =null;

		HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/postcard/v2/"+HOTELID+"/receive.json");

		try {
			
			
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");
			
			HttpResponse response = Loader.client.execute(httppost);        
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
			String json = reader.readLine();
			// Consumes the rest of the entity so the connection held by the shared client is
			// released for reuse.
			response.getEntity().consumeContent();

			item =new JsonResponses().getGenericResponse(json);


		} catch (ClientProtocolException e) {
			Loader.exeption="CLIENT";
		} catch (IOException e) {
			Loader.exeption="INTERNET";
		} catch (JSONException e) {
			Loader.exeption="JSON";
			httppost.abort();
			e.printStackTrace();
		}

		return item;
	}
}
