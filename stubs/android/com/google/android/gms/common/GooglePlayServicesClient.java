package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' GooglePlayServicesClient, which no registry serves: only
 * the callback interfaces this app implements.
 */

import android.os.Bundle;

public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
