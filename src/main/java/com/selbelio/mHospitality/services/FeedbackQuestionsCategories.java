/*
 * Fetches the feedback question categories for a group and language with a GET on the shared
 * Loader.client and parses the JSON reply into QuestionCategory objects. Caught failures leave a
 * code in the static Loader.exeption, and the method returns null.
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

/**
 *  Creates a FeedbackQuestionsCategories met with calling runFeedbakcQuestionCategories method to  Returns
 *  an ArrayList of QuestionCategory
 */
public class FeedbackQuestionsCategories {

	String GROUPID;
	String LANG;
		
	public FeedbackQuestionsCategories(String groudId, String lang) {
		this.GROUPID = groudId;
		this.LANG = lang;
	}
	
	public ArrayList<Objects.QuestionCategory> runFeedbakcQuestionCategories(){
		  ArrayList<Objects.QuestionCategory> response = null;
		  
	      // With group id "3" and language "en", the path after Loader.serverUrl is
	      // "mobile/questioncategory/v2/show.json/3/en".
	      String loginUrl = Loader.serverUrl + "mobile/questioncategory/v2/show.json/"+this.GROUPID+"/"+this.LANG; 
	   
	        HttpGet loginPost = new HttpGet(loginUrl);
	        
	        try{	        	
	            HttpResponse httpResponse = Loader.client.execute(loginPost);  
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	            // Only the first line of the body is parsed.
	            String jsonResponse = reader.readLine();	            
	            
	            JsonResponses parseResponse = new JsonResponses();
	            response = parseResponse.getFeedbackQuestionsResponse(jsonResponse);
	            
	            // Runs after parsing, so an IOException here keeps the parsed list as the result
	            // while also setting Loader.exeption to "INTERNET".
	            httpResponse.getEntity().consumeContent();
	            
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	Loader.exeption = "JSON";
	        	loginPost.abort();
	            j.printStackTrace();
	        }			
		
		return response;
	}
}
