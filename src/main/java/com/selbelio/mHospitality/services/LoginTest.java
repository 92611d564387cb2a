/*
 * Fetches the login form from the server with a GET and parses the reply as a LoginAttempt with
 * the same parser the login call uses. The JsonResponses instance is static and shared by every
 * call. Errors are reported through Loader.exeption and a null return, not as exceptions.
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

public class LoginTest {
	static JsonResponses jsonResponse = new JsonResponses();
	public static Objects.LoginAttempt runLoginTest() {
		Objects.LoginAttempt item = null;
		
		String url = Loader.serverUrl + "mobile/login_form";

		HttpGet httpget = new HttpGet(url);

		try {
			
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity httpEntity = response.getEntity();
			
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// The whole multi-line body is collected, with each line break replaced by a space,
			// before parsing.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + " ");
			}
			is.close();//close connection
			String responseBody = sb.toString();

			
			item = jsonResponse.getLoginTestResponse(responseBody);
			
			// Reached only after a successful parse; when an exception is thrown, this step is
			// skipped.
			response.getEntity().consumeContent();

		} 
		catch (ClientProtocolException e) 
		{
			// Must precede the IOException catch because ClientProtocolException is its subclass.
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
