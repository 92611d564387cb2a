package com.selbelio.mHospitality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. One instance serves the whole process.
 */
public class InternetStatus {

	private static InternetStatus instance = new InternetStatus();
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public static InternetStatus getInstance(Context ctx) {
		return instance;
	}

	/**
	 * True when the active network is available and connected. Needs ACCESS_NETWORK_STATE.
	 */
	public boolean isOnline(Context con) {
		connectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		connected = networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected();
		return connected;
	}
}
