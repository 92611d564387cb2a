package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' CameraUpdate, which no registry serves: where the camera goes, made
 * by CameraUpdateFactory. A null target keeps the camera's centre.
 */

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
