/*
 * Fetches one request's details by id with a GET on requests/{ID}/show. It reads the full body and
 * parses it into a single item. Failures set Loader.exeption and return null.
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

public class RequestShow {

	/**
	 * Inserted into the path as is; for id "17" the URL ends in requests/17/show.
	 */
	String ID;
	
	public RequestShow(String id){
		ID=id;
	}
	
	public Objects.RequestShowItem runRequestShow(){
		Objects.RequestShowItem request = null;
		String weburl = Loader.serverUrl+"mobile/requests/"+ID+"/show";
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			// Lines are rejoined with spaces, so a multi-line JSON body still parses as one
			// string; the reply is decoded as UTF-8, its charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				sb.append(line + " ");
			}
			// The content stream is closed before parsing, so a parse failure does not leave it
			// open.
			is.close();
			String responseString = sb.toString();
			JsonResponses parser = new JsonResponses();
			// Unlike the list services, this parser call returns one object, not a list.
			request = parser.getSelectedRequest(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			// The JSON code is set without aborting the request, since the stream was already
			// closed above.
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		return request;
	}
}
