package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' MarkerOptions, which no registry serves: only the members this app
 * calls. It keeps what it is given.
 */

public final class MarkerOptions {

	LatLng position;
	String title;
	float anchorU = 0.5f;
	float anchorV = 1f;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
