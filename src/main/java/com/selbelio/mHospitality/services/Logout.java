/*
 * Calls the server's logout endpoint with a GET and parses the reply into a LoginAttempt through
 * the static, shared JsonResponses. The body is read in full and joined with spaces before
 * parsing. Network, protocol and JSON failures set Loader.exeption and make the method return
 * null.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class Logout {
	static JsonResponses jsonResponse = new JsonResponses();
	public static Objects.LoginAttempt runLogout() {
		Objects.LoginAttempt item = null;
		
		String url = Loader.serverUrl + "mobile/logout";

		HttpGet httpget = new HttpGet(url);

		try {
			
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity httpEntity = response.getEntity();
			
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null)
			{
				sb.append(line + " ");
			}
			is.close();//close connection
			String responseBody = sb.toString();

			
			// The logout reply goes through getLoginTestResponse, so its result has the same
			// LoginAttempt type as a login.
			item = jsonResponse.getLoginTestResponse(responseBody);
			
			// Skipped when reading or parsing throws, because it sits after those steps in the
			// try.
			response.getEntity().consumeContent();

		} 
		catch (ClientProtocolException e) 
		{
			// Checked before IOException, which ClientProtocolException extends.
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET"; 
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		
		
		return item;
		
	}



}
