/*
 * Calls the roomreservations/{ID}/newtime/{ACCEPT} path with the two values given at construction
 * or through the setters, and parses the reply as a generic message. Failures leave the result
 * null and set Loader.exeption.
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

public class NewTime {

	/**
	 * Both values go into the URL path unescaped, so they must already be valid path characters. A
	 * null value becomes the text "null".
	 */
	String ACCEPT,ID;
	
	public NewTime(String myid, String myaccept){
		ID=myid;
		ACCEPT=myaccept;
	}
	
	public Objects.Generic runNewTime(){
		Objects.Generic msg = null;
		
		// For ID "42" and ACCEPT "1", the path ends in roomreservations/42/newtime/1.
		String weburl = Loader.serverUrl+"mobile/roomreservations/"+ID+"/newtime/"+ACCEPT;
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String responseString = reader.readLine();
			JsonResponses parser = new JsonResponses();
			msg = parser.getGenericResponse(responseString);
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
		// Null if the request or the parse failed; the cause is in Loader.exeption.
		return msg;
	}
	
	public String getACCEPT() {
		return ACCEPT;
	}

	/**
	 * The setters let one instance be reused for another call, because runNewTime reads the fields
	 * only when it runs.
	 */
	public void setACCEPT(String aCCEPT) {
		ACCEPT = aCCEPT;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
}
