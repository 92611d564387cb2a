/*
 * Sends the login form to the server's login_check endpoint and turns the reply into a
 * LoginAttempt. The constructor stores the six form values, and runLogin posts them URL-encoded
 * through the shared Loader.client. It then reads the whole body into one string and hands it to
 * JsonResponses. Failures do not throw: the method records a category in Loader.exeption and
 * returns null, so callers must check both.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Login {

	String nickName;
	String pass;
	String csrf;
	String id;
	String device;
	String token;
	
	public Login(String nickname, String password, String _csrf_token, String hotelId, String _device, String devicetoken) {
		this.nickName = nickname;
		this.pass = password;
		this.csrf = _csrf_token;
		this.id = hotelId;
		this.device = _device;
		this.token = devicetoken;
	}
	/**
	 * Returns the parsed attempt, or null when any step throws. Loader.exeption is only written on
	 * failure, so a value left by an earlier call is not cleared by a successful one.
	 */
	public Objects.LoginAttempt runLogin() {
		Objects.LoginAttempt item = null;
		String url = Loader.serverUrl + "mobile/login_check";
		HttpPost httppost = new HttpPost(url);

		try {
			// The capacity of 6 matches the six form fields added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);	
			nameValuePairs.add(new BasicNameValuePair("nickname",this.nickName));
			nameValuePairs.add(new BasicNameValuePair("password",this.pass));
			nameValuePairs.add(new BasicNameValuePair("_csrf_token",this.csrf));
			nameValuePairs.add(new BasicNameValuePair("hotelId",this.id));
			nameValuePairs.add(new BasicNameValuePair("device",this.device));
			nameValuePairs.add(new BasicNameValuePair("devicetoken",this.token));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = Loader.client.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Each line is appended with a space in place of its line break, so a body of {"ok":1}
			// followed by a newline becomes "{"ok":1} ", which JSON parsing tolerates.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + " ");
			}
			is.close();//close connection
			String responseBody = sb.toString();


			JsonResponses jsonResponse = new JsonResponses();
			item = jsonResponse.getLoginTestResponse(responseBody);

		} 
		catch (ClientProtocolException e) 
		{
			// ClientProtocolException extends IOException, so this catch must stay ahead of the
			// IOException catch or it would be unreachable.
			Loader.exeption = "CLIENT"; 
		} catch (IOException e) {
			// Also reached if the form entity cannot encode the values or the stream fails
			// mid-read.
			Loader.exeption = "INTERNET"; 
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			e.printStackTrace();
		}



		return item;

	}	

}
