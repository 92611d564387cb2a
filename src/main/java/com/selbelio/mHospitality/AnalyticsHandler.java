package com.selbelio.mHospitality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.services.Analytics;

import org.json.JSONException;

/**
 * On each broadcast, sends the queued analytics events in the background, then replaces the queue
 * with a fresh object.
 */
public class AnalyticsHandler extends BroadcastReceiver {

	Analytics analytics;
	Objects.Generic gen;
	public AnalyticsHandler() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		analytics = new Analytics(Loader.analytics, Loader.regID);
		try {
			// The null check must come first so getJSONArray is never called on a missing object;
			// an empty events array sends nothing.
			if (Loader.analytics != null
					&& Loader.analytics.getJSONArray("events").length() != 0)
				new AnalytcisServ().execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public class AnalytcisServ extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				gen = analytics.runAnalytics();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the upload, so queued events are discarded even when
			// runAnalytics threw a JSONException.
			Loader.analytics = null;
			try {
				Loader.analytics = JsonRequests.createNewAnalyticsObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
