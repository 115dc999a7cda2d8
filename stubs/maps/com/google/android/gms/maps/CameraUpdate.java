/*
 * Stand-in for the maps library's CameraUpdate (stubs/): the target and zoom a camera move asks
 * for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/**
	 * These fields are package-visible so moveCamera can read them, unlike the maps library's
	 * opaque CameraUpdate.
	 */
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
