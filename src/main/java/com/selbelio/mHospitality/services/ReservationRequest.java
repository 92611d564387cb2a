/*
 * Submits a reservation by POSTing JSON built from the four constructor values to
 * reservation/v2/receive.json and parses the reply as a generic message. The body is built outside
 * the try, so its JSONException goes to the caller. Network and reply errors set Loader.exeption
 * and return null.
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

public class ReservationRequest {
	
	/**
	 * All four are kept as strings, so any number or date formatting is up to the caller and the
	 * request builder.
	 */
	String PRODUCT,PEOPLE,DATE,COMMENTS;
	
	public ReservationRequest(String product, String people, String date, String comments){
		PRODUCT=product;
		PEOPLE=people;
		DATE=date;
		COMMENTS=comments;
	}
	
	public Objects.Generic runReservationRequest() throws JSONException{
		JsonRequests parser = new JsonRequests();
		JSONObject jObj = parser.getReservationRequest(PRODUCT,PEOPLE,DATE,COMMENTS);
		Objects.Generic generic = null;
		String weburl = Loader.serverUrl+"mobile/reservation/v2/receive.json";
		HttpPost httppost = new HttpPost(weburl);
		try {
			StringEntity se = new StringEntity(jObj.toString());
			httppost.setEntity( se );
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");
			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// One readLine takes the reply, so only its first line reaches the parser.
			String responseString = reader.readLine();
			// Consumed before parsing, so the abort below runs on an entity that has already been
			// read.
			response.getEntity().consumeContent();
			JsonResponses returns = new JsonResponses();
			generic = returns.getGenericResponse(responseString);
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			// Reached only when the reply fails to parse; network errors skip the abort.
			httppost.abort();
			e.printStackTrace();
		}
		return generic;
	}
}
