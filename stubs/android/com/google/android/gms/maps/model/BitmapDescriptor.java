package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptor, which no registry serves: it keeps the drawable's
 * resource id.
 */

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
