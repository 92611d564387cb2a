/*
 * Marks every message in one category as read by posting the category id as JSON. It then parses
 * the server's generic reply. The id is stored at construction, and
 * runMessageUpdateToReadAllInCategory builds the body with the instance's JsonRequests. It posts
 * the body via Loader.client and parses the first reply line with the instance's JsonResponses.
 * Errors set Loader.exeption and yield null.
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

public class MessageUpdateToReadAllInCategory {
	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	String CATEGORY_ID;

	public MessageUpdateToReadAllInCategory(String categoryId) {
		this.CATEGORY_ID = categoryId;

	}
	public Objects.Generic runMessageUpdateToReadAllInCategory() throws JSONException {

		// Runs before the try, so a JSONException raised while building the request goes to the
		// caller.
		JSONObject jObj = jsonRequest.getMessagesUpdateStatusOnCategoryRequest(CATEGORY_ID);

		Objects.Generic item = null;

		String url = Loader.serverUrl + "mobile/message/category/v2/read.json";
		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("Accept", "application/json");

			HttpResponse response = Loader.client.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));

			// The reply must fit on one line; anything after the first line break is not parsed.
			String json = reader.readLine();

			// The remaining entity is consumed before parsing, so the connection is released even
			// if the parse then fails.
			response.getEntity().consumeContent();

			item = jsonResponse.getGenericResponse(json);
		}
		catch (ClientProtocolException e) 
		{
			// Caught before IOException because it is a subclass of it.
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
