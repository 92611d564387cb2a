package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptorFactory, which no registry serves: only the member
 * this app calls.
 */

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
