/*
 * Downloads the list of message categories with a GET and parses it into a list of ReceiveTypeId
 * objects. The full body is read line by line and joined with spaces before JsonResponses parses
 * it. Failures set Loader.exeption to "CLIENT", "INTERNET" or "JSON" and leave the returned list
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
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class MessageCategories {
	JsonResponses jsonResponse = new JsonResponses();
	
	/**
	 * Returns null on any failure, so callers cannot read a null result as an empty category list.
	 */
	public ArrayList<Objects.ReceiveTypeId> runMessageCategories() {
		ArrayList<Objects.ReceiveTypeId> item = null;
		
		String url = Loader.serverUrl + "mobile/messagecategory/list.json";

		HttpGet httpget = new HttpGet(url);

		try {
			
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity httpEntity = response.getEntity();
			
			InputStream is = httpEntity.getContent();
			// This body is decoded as UTF-8, like the one-line readers.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Reading continues to end of stream, so a JSON reply spread over several lines is
			// still parsed whole.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + " ");
			}
			is.close();//close connection
			String responseBody = sb.toString();

			
			// The parse runs before consumeContent, so a parse error skips releasing the entity.
			item = new JsonResponses().getReceiveDataResponse(responseBody);
			response.getEntity().consumeContent();

		} 
		catch (ClientProtocolException e) 
		{
			// Caught ahead of IOException, which ClientProtocolException extends.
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
