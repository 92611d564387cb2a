package com.selbelio.mHospitality;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by Splash. Screen on and off can only be received by a receiver registered in code, so
 * this service keeps one registered for the life of the process. Loader.SCREEN_ON turns true when
 * the screen comes back on; the next screen that resumes shows the welcome message and resets it.
 */
public class ScreenReceiverService extends Service {

	BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Loader.SCREEN_ON = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Loader.SCREEN_ON = false;
			}
		}
	}
}
