/*
 * Handles push messages from the GCM library. Each incoming message becomes a single notification
 * showing the "message" extra. Tapping it starts the activity that answers the Loader.PUSH_FILTER
 * action, passing the "b" extra as "notificationflag" along with "id". On registration the device
 * id is stored in Loader.regID, where AnalyticsHandler reads it when it builds an Analytics
 * upload.
 */
package com.selbelio.mHospitality;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	public GCMIntentService() {
		super("mHospitality");

	}

	@Override
	protected void onError(Context arg0, String arg1) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String notificationflag = intent.getStringExtra("b");

		String id = intent.getStringExtra("id");

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(
						getResources().getIdentifier("icon", "drawable",
								context.getPackageName()))

				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);
		// Loader.PUSH_FILTER has a field initializer, so this action is set even when the push is
		// what started the process.
		Intent notificationIntent = new Intent(Loader.PUSH_FILTER);
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("notificationflag", notificationflag);
		notificationIntent.putExtra("id", id);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras. A tap therefore always opens with the flag and id of the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setNumber(1);

		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another one.
		notificationManager.notify(1, mBuilder.build());

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// This stays null until registration succeeds, so anything that reads Loader.regID earlier
		// gets null.
		Loader.regID = regId;

	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {

	}

}
