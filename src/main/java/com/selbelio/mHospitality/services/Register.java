/*
 * Registers an account by POSTing a JSON body built from the five constructor values to
 * register/v2 and parsing the reply as a generic message. The body is built before the try, so a
 * JSONException there reaches the caller. Network and reply-parse errors are recorded in
 * Loader.exeption and give null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Register {

	/**
	 * Held as plain strings for the life of the object, password included, and passed in this
	 * order to the request builder.
	 */
	String NAME,SURNAME,NICKNAME,PASSWORD,EMAIL; 
	
	public Register(String name, String surname, String nickname, String password, String emial){
		NAME=name;
		SURNAME=surname;
		NICKNAME=nickname;
		PASSWORD=password;
		EMAIL=emial;
	}
	
	public Objects.Generic runRegister() throws JSONException {
		JsonRequests parser = new JsonRequests();
		JSONObject jObj = parser.getRegisterRequest( NAME,SURNAME,NICKNAME,PASSWORD,EMAIL);
		Objects.Generic msg = null;
		String weburl = Loader.serverUrl+"mobile/register/v2";
		HttpPost httppost = new HttpPost(weburl);
		try {
			// The JSON text is sent as the entity, and the two headers mark both the body and the
			// expected reply as JSON.
			StringEntity se = new StringEntity(jObj.toString());
			httppost.setEntity( se );
			httppost.setHeader("Content-Type","application/json");
			httppost.setHeader("Accept", "application/json");
			HttpResponse response = Loader.client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				sb.append(line + " ");
			}
			is.close();
			String responseString = sb.toString();
			// The entity is consumed before parsing, so a later parse failure leaves no unread
			// content behind.
			response.getEntity().consumeContent();
			JsonResponses returns = new JsonResponses();
			msg = returns.getGenericResponse(responseString);
		} catch(ClientProtocolException e){
			// Caught ahead of IOException, its supertype, so protocol errors get their own code.
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		return msg;
	}
	
}
