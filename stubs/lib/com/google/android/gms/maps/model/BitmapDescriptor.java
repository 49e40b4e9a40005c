// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker icon,
// here the drawable resource it is made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
