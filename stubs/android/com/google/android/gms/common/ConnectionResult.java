package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves: only the
 * members this app calls. Nothing here offers a resolution; the stand-in clients never fail.
 */

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	// There is no resolution to start, so this returns at once.
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
