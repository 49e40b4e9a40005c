// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (the Maps SDK is served by no
// registry these machines reach): a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Values are kept as given, unlike Google Maps, which clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
