/*
 * Sends a maintenance report, an id plus comments, to the server as a JSON POST and parses the
 * generic reply. The constructor stores the two values, and runMaintenance builds the body through
 * JsonRequests. It posts the body via Loader.client and parses the first response line with
 * JsonResponses. Errors inside the try set Loader.exeption and return null.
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

public class Maintenance {
	String ID;
	String COMMENTS;


	public Maintenance(String id, String comments) {
		this.ID = id;
		this.COMMENTS=comments;
	}
	/**
	 * JSONException in the throws clause covers request building, which runs before the try. Parse
	 * failures inside the try are caught instead.
	 */
	public Objects.Generic runMaintenance() throws JSONException {

		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getMaintenanceRequest(ID,COMMENTS);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/maintenance/v2/receive.json";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only a single-line JSON reply is parsed, and an empty body yields null.
			String json = reader.readLine();

			response.getEntity().consumeContent();
			JsonResponses jsonResponses = new JsonResponses();
			item = jsonResponses.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			// Listed before IOException because ClientProtocolException is a subclass of it.
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			// On a parse failure the request is aborted, so its connection is not left holding the
			// unread stream.
			httppost.abort();
			e.printStackTrace();
		}
		return item;
	}



}
