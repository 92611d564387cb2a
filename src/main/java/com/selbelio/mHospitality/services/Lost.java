/*
 * Reports a lost baggage item to the server as a JSON POST and returns the server's generic reply.
 * The constructor keeps four text values, and runLost has JsonRequests build the body from them.
 * It then sends the body with JSON content headers through the shared Loader.client and parses the
 * first line of the response. Transport and parse errors set Loader.exeption and yield null.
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

public class Lost {
	String NAME;
	String BAGGAGE;
	String FLIGHT;
	String FLIGHTAT;


	public Lost(String name, String baggage, String flight, String flightat) {
		this.NAME = name;
		this.BAGGAGE=baggage;
		this.FLIGHT = flight;
		this.FLIGHTAT = flightat;
	}
	/**
	 * The request JSON is built before the try, so a JSONException from getLostItemsRequest
	 * reaches the caller instead of being turned into a "JSON" code.
	 */
	public Objects.Generic runLost() throws JSONException {

		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getLostItemsRequest(NAME,BAGGAGE,FLIGHT,FLIGHTAT);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/lost/v2/receive";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only the first line is read, so the server's JSON must arrive on a single line. With
			// an empty body, readLine yields null and that null is what the parser receives.
			String json = reader.readLine();

			// The rest of the entity is consumed after the one needed line has been taken.
			response.getEntity().consumeContent();
			JsonResponses jsonResponses = new JsonResponses();
			item = jsonResponses.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			// Aborting the request releases its connection when the reply could not be parsed.
			httppost.abort();
			e.printStackTrace();
		}
		return item;
	}

}
