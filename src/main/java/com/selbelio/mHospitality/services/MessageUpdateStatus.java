/*
 * Changes the status of one message on the server by posting a JSON body of status and message id,
 * then parses the generic reply. Each instance holds its own JsonRequests and JsonResponses, and
 * runMessageUpdateStatus uses both around a single POST through Loader.client. Network, protocol
 * and JSON errors set Loader.exeption and return null.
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

public class MessageUpdateStatus {
	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	String STATUS;
	String MID;

	public MessageUpdateStatus(String status, String mid) {
		this.STATUS = status;
		this.MID=mid;

	}
	/**
	 * Request building sits before the try, so its JSONException reaches the caller, unlike one
	 * from parsing.
	 */
	public Objects.Generic runMessageUpdateStatus() throws JSONException {

		JSONObject jObj = jsonRequest.getMessagesUpdateStatusRequest(STATUS,MID);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/message/v2/update.json";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// Only the first line of the reply is read and parsed, so a multi-line JSON reply
			// would be truncated.
			String json = reader.readLine();

			response.getEntity().consumeContent();

			item = jsonResponse.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			// ClientProtocolException is an IOException, so this catch has to come first.
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			// The request is aborted after a parse failure so its connection is not held open.
			httppost.abort();
			e.printStackTrace();
		}
		return item;
	}



}
