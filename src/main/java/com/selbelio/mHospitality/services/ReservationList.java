/*
 * Loads facility categories for a reservation kind, choosing among four paths by a category name
 * matched to a private enum. It parses the first line of the reply. Errors set Loader.exeption,
 * and the result is then null.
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

public class ReservationList {

	/**
	 * type must match an enum constant name exactly. LANG is appended to every path except the all
	 * variant.
	 */
	String type, LANG;
	Type version;
	
	public ReservationList(String category, String lang){
		type=category;
		LANG=lang;
	}
	
	public ArrayList<Objects.FacilityCategory> runReservationList(){
		ArrayList<Objects.FacilityCategory> fc=null;
		
		// Runs before the try, so an unknown or null category throws to the caller instead of
		// setting Loader.exeption.
		version = Type.valueOf(type);
		String weburl = "";
		switch (version){
		case reservation: weburl = Loader.serverUrl+"mobile/facilitycategory/v3/show.json/"+LANG; break;
		case reservationrestaurant: weburl = Loader.serverUrl+"mobile/facilitycategory/restaurant/v3/show.json/"+LANG; break;
		case reservationspa: weburl = Loader.serverUrl+"mobile/facilitycategory/spa/v3/show.json/"+LANG; break;
		// The all variant takes no language, so LANG is ignored for it. By contrast,
		// reservationspa with "en" gives facilitycategory/spa/v3/show.json/en.
		case reservationall: weburl = Loader.serverUrl+"mobile/facilitycategory/all/v3/show.json"; break;
		}
		
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is read and parsed.
			String responseString = reader.readLine();
			JsonResponses parser = new JsonResponses();
			fc = parser.getFacilitiesResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			httpget.abort();
			e.printStackTrace();
		}
		return fc;
	}
	/**
	 * The constant names are the accepted category strings; their order here has no effect on the
	 * switch.
	 */
	private enum Type{
		reservationrestaurant,
		reservationspa,
		reservationall,
		reservation
	}
}
