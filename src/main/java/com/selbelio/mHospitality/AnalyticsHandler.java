package com.selbelio.mHospitality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.services.Analytics;

import org.json.JSONException;

/**
 * On each broadcast, hands the queued analytics events to a background upload and replaces the
 * queue with a fresh object before the upload starts.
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
					&& Loader.analytics.getJSONArray("events").length() != 0) {
				// The upload keeps the current queue; a fresh one is installed here on the main
				// thread so events queued during the upload are kept.
				Loader.analytics = JsonRequests.createNewAnalyticsObject();
				new AnalytcisServ().execute();
			}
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
			// The queue was already replaced before the upload started, so the uploaded events
			// are discarded even when runAnalytics threw a JSONException.
		}
	}

}
