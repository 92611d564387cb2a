package com.google.android.gcm;

/*
 * Stand-in for the GCM client helper's GCMBroadcastReceiver (gcm.jar), which no registry serves:
 * it passes each GCM intent on to the service that getGCMIntentServiceClassName names.
 */

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
