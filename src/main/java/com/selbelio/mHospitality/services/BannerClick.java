/*
 * Reports a banner click to the server with a GET request and returns the parsed Objects.Generic
 * reply. The node id and device token stored by the constructor form the last two path segments.
 * Errors give a null result and a label in Loader.exeption.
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

public class BannerClick {

	String NODEID;
	String DEVICETOKEN;
	
	public BannerClick(String nodeid, String devicetoken){
		NODEID = nodeid;
		DEVICETOKEN = devicetoken;
	}
	
	public Objects.Generic runBannerClick(){
		Objects.Generic item = null;
		String requestType = "ad/click/";
		// For example, NODEID "42" and DEVICETOKEN "abc" give serverUrl +
		// "mobile/public/ad/click/42/abc". The values are concatenated without encoding, and a
		// null one becomes the text "null".
		String url = Loader.serverUrl+"mobile/public/"+requestType+NODEID+"/"+DEVICETOKEN;
		HttpGet httpget = new HttpGet(url);
	  	try {  
	  		
	  		HttpResponse response = Loader.client.execute(httpget);
	  		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        // Parsing runs before the entity is consumed. If parsing throws, consumeContent is
	        // skipped and the JSON catch aborts the request instead.
	        item = new JsonResponses().getGenericResponse(json);
	        response.getEntity().consumeContent();
	  	}
	  	catch (ClientProtocolException e) {
	  		Loader.exeption="CLIENT";
	  	}
	  	catch (IOException e) {
	  		Loader.exeption="INTERNET";
	  	}
	  	catch (JSONException e) {
	  		Loader.exeption="JSON";
	  		httpget.abort();
	  		e.printStackTrace();
	    }
		return item;
	}
	
}
