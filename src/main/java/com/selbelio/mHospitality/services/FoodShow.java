/*
 * Loads the food menu for a date and language by POSTing a JSON body to the food show endpoint and
 * parsing the reply into one FoodShowItem. The body comes from getRoomServiceProductsRequest and
 * is built before the try, so its JSONException reaches the caller. Failures while sending,
 * reading or parsing set a code in the static Loader.exeption, and the method returns null.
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
 * Creates a FoodShow met calling the runFoodShow to return a new Food Item
 */
public class FoodShow {

	String DATE;
	String LANGUAGE;
	
	public FoodShow(String date, String language){
		this.DATE = date;
		this.LANGUAGE = language;
	}
	
	public Objects.FoodShowItem runFoodShow() throws JSONException{
		  final JsonRequests request    = new JsonRequests();
		  JSONObject message = request.getRoomServiceProductsRequest(this.DATE, this.LANGUAGE);
		  Objects.FoodShowItem  response = null;
	      // Named loginUrl, but holds the food show endpoint under Loader.serverUrl.
	      String loginUrl = Loader.serverUrl + "mobile/food/v5/show.json"; 
	    
	      HttpPost httpPost = null;
	      httpPost = new HttpPost(loginUrl);           
	        
	        try{
	                 
	                	
	                
	                httpPost.setEntity(new StringEntity(message.toString()));
	                httpPost.setHeader("Content-Type", "application/json");
	                httpPost.setHeader("Accept", "application/json");
	                HttpResponse httpResponse = Loader.client.execute(httpPost);
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

	                // Only the first line of the body is parsed into the FoodShowItem.
	                String jsonResponse = reader.readLine();	
	                
	                // Released before parsing, so an IOException here returns null.
	                httpResponse.getEntity().consumeContent();
	                
	                JsonResponses parseResponse = new JsonResponses();
	                
	                response = parseResponse.getFoodResponse(jsonResponse);
	                
	        } catch (ClientProtocolException c) {
	        	Loader.exeption = "CLIENT";
	        } catch (IOException io) {
	        	Loader.exeption = "INTERNET";
	        } catch (JSONException j) {
	        	// getFoodResponse rejected the reply; the request is aborted and null is returned.
	        	Loader.exeption = "JSON";
	        	httpPost.abort();
	            j.printStackTrace();
	        }
		return response;	
	}
}
