package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' Marker, which no registry serves: only the members this app calls.
 */

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
