/*
 * Loads the vouchers/my list over GET and parses it with a parser held for the life of the object,
 * setting Loader.exeption on failure.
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

public class MyVouchers {
	
	/**
	 * Created once per MyVouchers and reused by each call, while the other services here build a
	 * new parser per call.
	 */
	JsonResponses jsonResponse = new JsonResponses();
	
	public MyVouchers(){
		
	}
	
	public ArrayList<Objects.Voucher> runMyRequest(){
		// Null on any failure. This method only sets Loader.exeption and never clears it, so an
		// earlier value survives a successful call.
		ArrayList<Objects.Voucher> vouchers= null;
		String weburl = Loader.serverUrl+"mobile/vouchers/my";
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String responseString = reader.readLine();
			vouchers = jsonResponse.getMyVouchersResponse(responseString);
			response.getEntity().consumeContent();
		} catch(ClientProtocolException e){
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e){
			Loader.exeption = "JSON";
			// Aborting after a parse error releases the connection without consuming the rest of
			// the entity.
			httpget.abort();
			e.printStackTrace();
		}
		return vouchers;
	}
}
