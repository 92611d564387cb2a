/*
 * Reports that a banner was opened, and returns banner data parsed from the reply as an
 * Objects.Banner. The GET path is built from the stored node id and device token. A caught error
 * returns null with its category in Loader.exeption.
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

public class BannerDisplay {

	String NODEID;
	String DEVICETOKEN;
	
	public BannerDisplay(String nodeid, String devicetoken){
		NODEID = nodeid;
		DEVICETOKEN = devicetoken;
	}
	
	public Objects.Banner runBannerDisplay(){
		Objects.Banner item = null;
		String requestType = "ad/open/";
		// For example, NODEID "7" and DEVICETOKEN "t1" give serverUrl +
		// "mobile/public/ad/open/7/t1". Both values go into the path as they are, without
		// encoding.
		String url = Loader.serverUrl+"mobile/public/"+requestType+NODEID+"/"+DEVICETOKEN;
		HttpGet httpget = new HttpGet(url);
	  	try {  
	  		
	  		HttpResponse response = Loader.client.execute(httpget);
	  		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        // The reply is handled by getBannerClickResponse, which yields the Objects.Banner
	        // returned here. Only the reply's first line is passed in.
	        item = new JsonResponses().getBannerClickResponse(json);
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
