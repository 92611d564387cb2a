/*
 * Sends a room service order to the server and turns its reply into an Objects.Generic. The
 * constructor stores the date, comments and food list. runRoomService builds the JSON body with
 * JsonRequests, posts it through the shared Loader.client and parses the reply with JsonResponses.
 * A caught failure leaves a tag in the shared Loader.exeption field and yields null.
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

public class RoomService {

	JsonRequests jsonRequest =new JsonRequests();
	JsonResponses jsonResponse =new JsonResponses();
	
	// DEFINE VARIBALS NEEDED
	String DATE;
	String COMMENTS;
	/**
	 * Stored by reference, so changes the caller makes to this list before runRoomService runs
	 * show up in the request.
	 */
	ArrayList<Objects.FoodItem> LIST;

	
		// CONSTRUCTOR THAT NEEDS ALL THE VARIBALS
		public  RoomService(String date,String comments,ArrayList<Objects.FoodItem> list) {
			DATE=date;
			COMMENTS=comments;
			LIST=list;}


	// GET ROOM SERVICE RESPONSE
	public Objects.Generic runRoomService() throws JSONException {

		JSONObject jObj=jsonRequest.getRoomServiceRequest(DATE, COMMENTS,LIST);
		Objects.Generic item =null;

		// Loader.serverUrl is joined to the path exactly as it is, so it has to end with a slash
		// for the path to form correctly.
		HttpPost httppost = new HttpPost(Loader.serverUrl+"mobile/roomservice/v2/receive.json");

		try {
			
			
			httppost.setEntity(new StringEntity(jObj.toString()));
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");
			
			HttpResponse response = Loader.client.execute(httppost);        
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));                
			// Only the first line of the body is read and parsed; an empty body gives null here.
			String json = reader.readLine();
			response.getEntity().consumeContent();

			item =jsonResponse.getGenericResponse(json);


		} catch (ClientProtocolException e) {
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
