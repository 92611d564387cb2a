/*
 * Asks the server to delete a set of messages, given by integer id, via a JSON POST and returns
 * the generic reply. The list is stored at construction. runMessageDelete turns it into a request
 * body with the instance's JsonRequests, posts it through Loader.client and parses the first reply
 * line with the instance's JsonResponses. Errors set Loader.exeption and return null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDelete {
	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	ArrayList<Integer> LIST;

	/**
	 * The list is kept by reference, so changes the caller makes before runMessageDelete are
	 * included in the request.
	 */
	public MessageDelete(ArrayList<Integer> list) {
		this.LIST=list;

	}
	public Objects.Generic runMessageDelete() throws JSONException {

		// Runs outside the try, so a JSONException here propagates to the caller.
		JSONObject jObj = jsonRequest.getDeleteMessagesRequest(LIST);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/message/delete.json";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only the first line of the reply is parsed; a reply spread over several lines would
			// be cut off there.
			String json = reader.readLine();

			response.getEntity().consumeContent();

			item = jsonResponse.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			// Precedes the IOException catch because it is a subclass of it.
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			httppost.abort();
			e.printStackTrace();
		}
		return item;
	}



}
