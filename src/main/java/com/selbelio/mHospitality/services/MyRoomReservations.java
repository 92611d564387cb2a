/*
 * Requests the roomreservations/my path and parses the first line of the reply into reservation
 * objects, reporting failures through Loader.exeption instead of throwing.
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

public class MyRoomReservations {

	public MyRoomReservations(){
		
	}
	
	public ArrayList<Objects.MyRoomReservation> runMyRoomReservations(){
		// Starts as an empty list, not null, so a failed call also returns an empty list; only
		// Loader.exeption tells a failure from a real empty result.
		ArrayList<Objects.MyRoomReservation> roomReservations= new ArrayList<Objects.MyRoomReservation>();
		String weburl = Loader.serverUrl+"mobile/roomreservations/my";
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line is read, and an empty body yields null, which is passed to the
			// parser as is.
			String responseString = reader.readLine();
			JsonResponses parser = new JsonResponses();
			roomReservations = parser.getMyRoomReservationsResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			// On a parse failure the request is aborted, dropping the connection instead of
			// reading the rest of the body.
			httpget.abort();
			e.printStackTrace();
		}
		return roomReservations;
	}
}
