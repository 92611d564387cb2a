/*
 * Fetches the list at the server's requests/my path with a GET on the shared client and turns the
 * whole reply into request objects through the JSON parser. Failures are not thrown: they are
 * recorded as a code in the shared Loader.exeption field, and the method returns null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class MyRequests {

	public MyRequests(){
		
	}
	
	public ArrayList<Objects.Request> runMyRequest(){
		// Stays null unless parsing succeeds, so callers get null for every failure and must read
		// the cause from Loader.exeption.
		ArrayList<Objects.Request> requests= null;
		String weburl = Loader.serverUrl+"mobile/requests/my";
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				// Each line gets a trailing space, so a body with the two lines "a" and "b"
				// becomes "a b ".
				sb.append(line + " ");
			}
			is.close();
			String responseString = sb.toString();
			JsonResponses parser = new JsonResponses();
			requests = parser.getMyRequestResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			// ClientProtocolException is a subtype of IOException, so it is caught first to get
			// its own "CLIENT" code.
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		return requests;
	}
}
