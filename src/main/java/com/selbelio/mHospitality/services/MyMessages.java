/*
 * Fetches the current user's messages, grouped by category, with a GET and parses the one-line
 * JSON reply into a list of MessageMyCategory. The shared Loader.client performs the request.
 * Protocol, network and parse failures set Loader.exeption, and a parse failure also aborts the
 * request; in each case the method returns null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class MyMessages {
	/**
	 * Returns null rather than an empty list when a step fails.
	 */
	public ArrayList<Objects.MessageMyCategory> runMyMessages()  {

		ArrayList<Objects.MessageMyCategory> item = null;

		String url = Loader.serverUrl + "mobile/message/v2/my.json";

		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only the first response line is parsed, so the server's JSON must not contain line
			// breaks.
			String json = reader.readLine();

			JsonResponses jsonResponse = new JsonResponses();
			item = jsonResponse.getMyMessagesResponse(json);
			// Runs only after a successful parse; on a parse error the request is aborted instead.
			response.getEntity().consumeContent();

		} catch (ClientProtocolException e) {
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET"; 
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			httpget.abort();
			e.printStackTrace();
		}

		return item;
	}



}
