/*
 * Stand-in for the maps library's BitmapDescriptorFactory (stubs/).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// Skips the real factory's check that the maps library is initialized.
		return new BitmapDescriptor(resourceId);
	}
}
