/*
 * Sends a guest's message with a category to the hotel and returns the server's parsed reply. The
 * text and category given to the constructor go into the JSON body built by jsonRequest.
 * runSendMessageRoomToHotel posts that body to the room2hotel endpoint over the shared
 * Loader.client and parses the answer with jsonResponse. On a caught failure the result stays null
 * and Loader.exeption holds CLIENT, INTERNET or JSON.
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

public class SendMessageRoomToHotel {

	JsonRequests jsonRequest =new JsonRequests();
	JsonResponses jsonResponse =new JsonResponses();

	// DEFINE VARIBALS NEEDED
	String TEXT;
	String CATEGORY;
	
	
		// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
		public  SendMessageRoomToHotel(String text,String category) {
			TEXT=text;
			CATEGORY=category;}
		
		
		// GET SEND MESSAGE RESPONSE
		public Objects.Generic runSendMessageRoomToHotel() throws JSONException {

			JSONObject jObj=jsonRequest.getSendMessageROOM_HOTELRequest(TEXT, CATEGORY);
			Objects.Generic item =null;

			HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/message/v2/room2hotel.json");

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
				Loader.exeption="CLIENT";
			} catch (IOException e) {
				Loader.exeption="INTERNET";
			} catch (JSONException e) {
				// Only this branch aborts the request, and it is reached when a reply came back
				// that the parser rejected.
				Loader.exeption="JSON";
				httppost.abort();
				e.printStackTrace();
			}

			// Null unless the whole exchange succeeded, so callers have to check it before use.
			return item;
		}
}
