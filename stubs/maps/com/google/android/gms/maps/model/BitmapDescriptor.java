/*
 * Stand-in for the maps library's BitmapDescriptor (stubs/): the drawable resource a marker
 * shows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/**
	 * The real class exposes no resource id.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
