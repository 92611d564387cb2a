package com.google.android.gms.location;

/*
 * Stand-in for Google Play services' LocationClient, which no registry serves: only the members
 * this app calls. connect() calls back onConnected on the main thread, as the real client does
 * once its service is bound; the last location is handed on from Android's LocationManager.
 */

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable connected = new Runnable() {
		@Override
		public void run() {
			callbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		handler.post(connected);
	}

	// A callback not yet delivered is dropped.
	public void disconnect() {
		handler.removeCallbacks(connected);
	}

	// The newest last known fix of the enabled providers, or null if there is none.
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		List<String> providers = manager.getProviders(true);
		for (String provider : providers) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
				last = location;
		}
		return last;
	}
}
