package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' UiSettings, which no registry serves: only the members this app
 * calls. It keeps the settings.
 */

public final class UiSettings {

	boolean myLocationButtonEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
