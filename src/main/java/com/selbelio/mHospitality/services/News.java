/*
 * Fetches the news list for one hotel in one language, with both values in the URL path. It reads
 * the whole body into one string and parses it into news items. Errors set a code in
 * Loader.exeption and leave the result null.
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

public class News {

	/**
	 * Set in the constructor and never changed afterwards, so every runNews call uses the same
	 * hotel and language.
	 */
	String HOTELID, LANG;
	
	public News(String hotelid, String lang){
		HOTELID=hotelid;
		LANG=lang;
	}
	
	public ArrayList<Objects.New> runNews(){
		ArrayList<Objects.New> news = null;
		// With hotel "3" and language "en", the path is news/3/list.json/en under
		// Loader.serverUrl.
		String weburl = Loader.serverUrl+"mobile/news/"+HOTELID+"/list.json/"+LANG;
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			// Malformed UTF-8 bytes are replaced rather than thrown, so decoding never throws; the 8 is the
			// reader's buffer size in chars.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Reads until the end of the stream, so every line of the body reaches the parser, not
			// just the first.
			while((line = reader.readLine()) != null){
				sb.append(line + " ");
			}
			is.close();
			String responseString = sb.toString();
			JsonResponses parser = new JsonResponses();
			news = parser.getNewsResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			// Only JSON errors print a stack trace; network errors are recorded silently.
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		return news;
	}
}
