/*
 * Sends a valet parking request and returns the server's parsed reply. The constructor keeps a
 * date, a valet code and comments. runValetParking builds the JSON body from them, posts it over
 * the shared Loader.client and parses the reply into an Objects.Generic. Any caught client, I/O or
 * JSON failure sets Loader.exeption and returns null.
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

public class ValetParking {


	// DEFINE VARIBALS NEEDED
	String DATE;
	String VALETCODE;
	String COMMENTS;

			// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
			public  ValetParking(String date,String valetcode,String comments) {
				DATE=date;
				VALETCODE=valetcode;
				COMMENTS=comments;
			}
			
			
			// GET VALET PARKING RESPONSE
			public Objects.Generic runValetParking() throws JSONException {

				JsonRequests jsonRequest =new JsonRequests();
				// The builder takes comments before the valet code, which is not the constructor's
				// order, so keep this argument order when editing or the two values trade places.
				JSONObject jObj=jsonRequest.getValetParkingRequest(DATE, COMMENTS,VALETCODE);
				Objects.Generic item =null;

				HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/valetparking/v2/receive.json");

				try {
					
					
					httppost.setEntity(new StringEntity(jObj.toString()));
					httppost.setHeader("Content-Type","application/json");
					httppost.setHeader("Accept", "application/json");
					
					HttpResponse response = Loader.client.execute(httppost);        
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
					String json = reader.readLine();
					response.getEntity().consumeContent();

					item =new JsonResponses().getGenericResponse(json);


				} catch (ClientProtocolException e) {
					Loader.exeption="CLIENT";
				} catch (IOException e) {
					Loader.exeption="INTERNET";
				} catch (JSONException e) {
					// A reply that fails to parse is tagged JSON, its stack trace is printed and
					// the request is aborted before null is returned.
					Loader.exeption="JSON";
					httppost.abort();
					e.printStackTrace();
				}

				return item;
			}
}
