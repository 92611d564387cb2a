/*
 * Posts a wake-up request made of a date and comments and returns the server's parsed reply.
 * runWakeup builds the body with JsonRequests, sends it to the wakeup endpoint over the shared
 * Loader.client, and parses the first line of the reply into an Objects.Generic. On a caught
 * failure it stores CLIENT, INTERNET or JSON in Loader.exeption and returns null.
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

public class Wakeup {


	// DEFINE VARIBALS NEEDED
	String DATE;
	String COMMENTS;


	// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
	public  Wakeup(String date,String comments) {
		DATE=date;
		COMMENTS=comments;
	}


	// GET WAKEUP RESPONSE
	public Objects.Generic runWakeup() throws JSONException {

		JsonRequests jsonRequest =new JsonRequests();
		JSONObject jObj=jsonRequest.getWakeupRequest(DATE, COMMENTS);
		Objects.Generic item =null;

		HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/wakeup/v2/receive.json");

		try {


			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);        
			// The reply is decoded as UTF-8, whatever charset the server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
			String json = reader.readLine();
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
