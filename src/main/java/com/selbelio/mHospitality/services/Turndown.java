/*
 * Requests turndown service for a date with comments and returns the server's parsed reply.
 * runTurndown passes the two constructor values to JsonRequests and posts the JSON to the turndown
 * endpoint through the shared Loader.client. It then parses the first line of the answer into an
 * Objects.Generic. A caught client, I/O or JSON error sets Loader.exeption and returns null.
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

public class Turndown {

	// DEFINE VARIBALS NEEDED
	String DATE;
	String COMMENTS;
	
		// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
		public  Turndown(String date,String comments) {
			DATE=date;
			COMMENTS=comments;
		}

		// GET TURNDOWN RESPONSE
		public Objects.Generic runTurndown() throws JSONException {

			JsonRequests jsonRequest =new JsonRequests();
			JSONObject jObj=jsonRequest.getTurndownRequest(DATE, COMMENTS);
			Objects.Generic item =null;

			HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/turndown/v2/receive.json");

			try {
				
				
				httppost.setEntity(new StringEntity(jObj.toString()));
				httppost.setHeader("Content-Type","application/json");
				httppost.setHeader("Accept", "application/json");
				
				// Blocks the calling thread until the server answers or the client fails.
				HttpResponse response = Loader.client.execute(httppost);        
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
				String json = reader.readLine();
				response.getEntity().consumeContent();

				// The parsed object is returned as is; what counts as success inside it is decided
				// by JsonResponses.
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
