/*
 * Loads the newspaper list for a hotel and language by GET and parses the first line of the reply,
 * recording failures in Loader.exeption.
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

public class Newspaper {
	
	String HOTELID, LANG;
	
	public Newspaper(String hotelid, String lang){
		HOTELID=hotelid;
		LANG=lang;
	}

	public ArrayList<Objects.Newspapers> runNewspaper(){
		ArrayList<Objects.Newspapers> newspapers=null;
		// Same path shape as the news service, but under newspaper/. For example, hotel "3" and
		// language "en" give newspaper/3/list.json/en.
		String weburl = Loader.serverUrl+"mobile/newspaper/"+HOTELID+"/list.json/"+LANG;
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// A body split across lines is cut at the first line break, since only one readLine is
			// done.
			String responseString = reader.readLine();
			JsonResponses parser = new JsonResponses();
			newspapers = parser.getNewspaperResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			// Abort is used only on a parse error; network errors leave the request as it was.
			httpget.abort();
			e.printStackTrace();
		}
		return newspapers;
	}
}
