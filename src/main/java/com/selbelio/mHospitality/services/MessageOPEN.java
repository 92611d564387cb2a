/*
 * Tells the server that a message was opened on a device, with a GET whose path carries the
 * message id and device token. It then parses the one-line reply into a CampainMessageOpen.
 * Transport and parse errors set Loader.exeption and return null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class MessageOPEN {
	String ID;
	String TOKEN;

	public MessageOPEN(String messageId, String deviceToken) {
		this.ID = messageId;
		this.TOKEN=deviceToken;

	}
	public Objects.CampainMessageOpen runMessageOPEN()  {

		Objects.CampainMessageOpen item = null;

		// The two values are concatenated without encoding. With id "42" and token "abc" the path
		// ends in "mobile/message/open/42/abc", and a null field appears as the text "null".
		String url = Loader.serverUrl + "mobile/message/open/"+this.ID+"/"+this.TOKEN;

		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only the first response line is parsed, so a multi-line reply would be cut short.
			String json = reader.readLine();

			JsonResponses jsonResponse = new JsonResponses();
			item = jsonResponse.getCampainMessagesOpenResponse(json);
			// Skipped when parsing throws; that path aborts the request instead.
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
