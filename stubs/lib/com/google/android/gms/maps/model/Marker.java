// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker held by a
// GoogleMap stand-in, which draws it and shows its info window.
package com.google.android.gms.maps.model;

public final class Marker {

	/** The map that holds the marker (implemented by the GoogleMap stand-in). */
	public interface Host {
		void showInfoWindow(Marker marker);
		void remove(Marker marker);
	}

	private final Host host;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private String title;
	private final String snippet;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.position = options.position;
		this.icon = options.icon;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The icon's drawable resource, 0 for none. */
	public int getIconResource() {
		return icon != null ? icon.resourceId : 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void remove() {
		host.remove(this);
	}
}
