/*
 * Posts free-text feedback as JSON to the feedback endpoint and returns the reply parsed into a
 * Generic object. The text is wrapped by getFeedbackReplyToFreeTextRequest before the network
 * call, so a JSONException there reaches the caller. Once sending starts, failures are recorded as
 * a code in the static Loader.exeption and null is returned.
 */
package com.selbelio.mHospitality.services;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.JsonResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a FeedbackText met calling the runFeedbackText method on to return a new Generic object.
 */
public class FeedbackText {

	/**
	 * Created per instance and reused if runFeedbackText is called again.
	 */
	JsonRequests jsonRequest = new JsonRequests();
	JsonResponses jsonResponse = new JsonResponses();
	
	String TEXT;
	
	public FeedbackText(String text) {
		this.TEXT = text;
	}
	
	public Objects.Generic  runFeedbackText() throws JSONException{
			JSONObject message = jsonRequest.getFeedbackReplyToFreeTextRequest(this.TEXT);
			Objects.Generic response = null;
			String sendUrl = Loader.serverUrl + "mobile/feedback/v2/receive.json"; 
			HttpPost httpPost = null;
			httpPost = new HttpPost(sendUrl);           
        
        try{
                 
                
                httpPost.setEntity(new StringEntity(message.toString()));
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept", "application/json");
                HttpResponse httpResponse = Loader.client.execute(httpPost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

                // Only the first line of the body is parsed; an empty body gives null to the
                // parser.
                String jsonResponseData = reader.readLine();
                // Released before parsing, so an IOException here leaves response null.
                httpResponse.getEntity().consumeContent();
                
                response = jsonResponse.getGenericResponse(jsonResponseData);
        } catch (ClientProtocolException c) {
        	// ClientProtocolException extends IOException, so this catch has to stay ahead of the
        	// IOException catch.
        	Loader.exeption = "CLIENT";
        } catch (IOException io) {
        	Loader.exeption = "INTERNET";
        } catch (JSONException j) {
        	Loader.exeption = "JSON";
        	httpPost.abort();
        	j.printStackTrace();
        }
        return response;	
	}
}
