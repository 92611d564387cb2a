/*
 * Sends a text message addressed to another room and returns the server's parsed reply. The
 * constructor keeps the target room and the text. runSendMessageFromHotelToRoom builds the body
 * with jsonRequest, posts it to the room2room endpoint through Loader.client and parses the reply
 * with jsonResponse. Failures caught during the exchange set Loader.exeption and leave the result
 * null.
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

public class SendMessageFromRoomToRoom {

	JsonRequests jsonRequest =new JsonRequests();
	JsonResponses jsonResponse =new JsonResponses();
	
	// DEFINE VARIBALS NEEDED
	String TOROOM;
	String TEXT;

	
		// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
		public  SendMessageFromRoomToRoom(String toroom,String text) {
			TOROOM=toroom;
			TEXT=text;}


	// GET SEND MESSAGE RESPONSE
	public Objects.Generic runSendMessageFromHotelToRoom() throws JSONException {

		// Built outside the try block, so a JSONException from the request builder is not caught
		// here and reaches the caller through the throws clause.
		JSONObject jObj=jsonRequest.getSendMessageROOM_ROOMRequest(TOROOM, TEXT);
		Objects.Generic item =null;

		HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/message/v2/room2room.json");

		try {
			
			
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");
			
			HttpResponse response = Loader.client.execute(httppost);        
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
			String json = reader.readLine();
			response.getEntity().consumeContent();

			item =jsonResponse.getGenericResponse(json);


		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so its catch has to come first to keep
			// the CLIENT tag apart from INTERNET.
			Loader.exeption="CLIENT";
		} catch (IOException e) {
			Loader.exeption="INTERNET";
		} catch (JSONException e) {
			Loader.exeption="JSON";
			httppost.abort();
			e.printStackTrace();
		}

		return item;
	}
}
