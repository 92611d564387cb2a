/*
 * Hands incoming GCM push broadcasts to a named intent service instead of the library's default
 * one.
 */
package com.selbelio.mHospitality;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushBroadcastReceiver extends GCMBroadcastReceiver {
	  @Override
	  protected String getGCMIntentServiceClassName(Context context) {
	    // The string must match the service's fully qualified class name, or that service is not
	    // started.
	    return "com.selbelio.mHospitality.GCMIntentService";
	  }
}
