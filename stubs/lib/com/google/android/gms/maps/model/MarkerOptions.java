// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: what a new marker
// starts with.
package com.google.android.gms.maps.model;

/**
 * Keeps only four options; Google Maps' marker options also hold the anchor, alpha, dragging and
 * more.
 */
public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
