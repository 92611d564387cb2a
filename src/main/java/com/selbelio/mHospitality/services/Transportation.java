/*
 * Sends a transportation request and returns the server's parsed reply. The constructor stores the
 * time, comments, point and type, and runTransportation passes them in that order to JsonRequests.
 * The body is posted through the shared Loader.client and the reply is parsed into an
 * Objects.Generic. Caught errors set the shared Loader.exeption tag and return null.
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

public class Transportation {

	// DEFINE VARIBALS NEEDED
	String EXECUTEAT;
	String COMMENTS;
	String POINT;
	String TYPE;
	
	
		// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
		public  Transportation(String executeAt,String comments,String point,String type) {
			EXECUTEAT=executeAt;
			COMMENTS=comments;
			POINT=point;
			TYPE=type;
		}

		
		// GET TRANSPORTATION RESPONSE
		public Objects.Generic runTransportation() throws JSONException {

			JsonRequests jsonRequest =new JsonRequests();
			JSONObject jObj=jsonRequest.getTransportationRequest(EXECUTEAT,COMMENTS,POINT,TYPE);
			Objects.Generic item =null;

			// This path ends at receive, with no .json suffix.
			HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/transportation/v2/receive");

			try {
				
				
				httppost.setEntity(new StringEntity(jObj.toString()));
				httppost.setHeader("Content-Type","application/json");
				httppost.setHeader("Accept", "application/json");
				
				HttpResponse response = Loader.client.execute(httppost);        
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
				// readLine waits for a line break or the end of the stream; any lines after the
				// first are dropped.
				String json = reader.readLine();
				response.getEntity().consumeContent();

				item =new JsonResponses().getGenericResponse(json);


			} catch (ClientProtocolException e) {
				// Loader.exeption is written only on failure and is not cleared here on success,
				// so a reader of it sees the most recent failure tag.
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
