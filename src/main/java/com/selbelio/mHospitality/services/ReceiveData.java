/*
 * Fetches one of three type lists chosen by a category name, building the URL through a private
 * enum. It then reads the full reply and parses it into type-and-id items. Errors in the call or
 * the parse set Loader.exeption and return null.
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

public class ReceiveData {
	/**
	 * Must equal one of the enum constant names exactly, including case.
	 */
	String type;
	/**
	 * Set from type on each run and read only inside runReceiveData.
	 */
	Type version;

	public ReceiveData(String category) {
		type = category;
	}

	public ArrayList<Objects.ReceiveTypeId> runReceiveData() {
		ArrayList<Objects.ReceiveTypeId> receivedatas = null;

		String weburl = "";
		// valueOf runs outside the try. An unknown name throws IllegalArgumentException, and a
		// null name throws NullPointerException, straight to the caller with no Loader.exeption
		// code.
		version = Type.valueOf(type);
		// Every enum constant has a case, so weburl is always set after the switch. A new constant
		// without a case would leave it empty.
		switch (version) {
		case amenitytype:
			weburl = Loader.serverUrl + "mobile/amenitytype/list.json";
			break;
		case maintenancetype:
			weburl = Loader.serverUrl + "mobile/maintenancetype/list.json";
			break;
		case transportationtype:
			weburl = Loader.serverUrl + "mobile/transportationtype/list?=";
			break;
		}
		HttpGet httpget = new HttpGet(weburl);
		try {
			HttpResponse response = Loader.client.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + " ");
			}
			is.close();
			String responseString = sb.toString();
			JsonResponses parser = new JsonResponses();
			receivedatas = parser.getReceiveDataResponse(responseString);
			response.getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			Loader.exeption = "CLIENT";
		} catch (IOException e) {
			Loader.exeption = "INTERNET";
		} catch (JSONException e) {
			Loader.exeption = "JSON";
			e.printStackTrace();
		}
		return receivedatas;
	}

	/**
	 * The constant names double as the accepted category strings, so renaming one changes what
	 * callers must pass.
	 */
	private enum Type {
		amenitytype, maintenancetype, transportationtype
	}
}
