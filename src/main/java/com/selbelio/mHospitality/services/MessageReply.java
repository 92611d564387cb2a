/*
 * Posts a reply text for a message, identified by mid, as JSON and returns the server's generic
 * reply. The constructor stores the text and message id. runMessageReply builds the body through
 * JsonRequests, sends it via the shared Loader.client with JSON content headers and parses the
 * first line of the response. Errors inside the try set Loader.exeption and make it return null.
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

public class MessageReply {
	String TEXT;
	String MID;

	public MessageReply(String text, String mid) {
		this.TEXT = text;
		this.MID=mid;
	}
	/**
	 * A JSONException from building the request propagates, because that step precedes the try.
	 */
	public Objects.Generic runMessageReply() throws JSONException {

		JsonRequests jsonRequest = new JsonRequests();
		JSONObject jObj = jsonRequest.getMessageReplyeRequest(TEXT,MID);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/message/v2/reply.json";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// A reply on one line is required; an empty body yields null for the parser.
			String json = reader.readLine();

			response.getEntity().consumeContent();
			JsonResponses jsonResponses = new JsonResponses();
			item = jsonResponses.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			// Must stay ahead of the IOException catch since ClientProtocolException extends it.
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			// Aborting releases the connection when the reply cannot be parsed.
			httppost.abort();
			e.printStackTrace();
		}
		return item;
	}



}
