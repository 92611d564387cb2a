package com.google.android.gcm;

/*
 * Stand-in for the GCM client helper's GCMRegistrar (gcm.jar), which no registry serves: only the
 * members this app calls. The registration id is kept in SharedPreferences; register() makes a
 * new one and hands it to the app as GCM did, by a REGISTRATION broadcast to the app's own
 * package, which its GCMBroadcastReceiver passes on to its GCMBaseIntentService.
 */

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	// Any device will do for the stand-in.
	public static void checkDevice(Context context) {
	}

	// The manifest is left to the build to get right.
	public static void checkManifest(Context context) {
	}

	// "" when the app is not registered.
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		// Sent as GCM's own service sent it, which holds the SEND permission that the app's
		// receiver asks of its sender; no permission is asked of the receiver.
		context.sendBroadcast(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
