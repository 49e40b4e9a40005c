// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the Maps SDK is served by no
// registry these machines reach). It holds the markers and the camera on a plain surface (no
// tiles): each marker is drawn as its icon at its Web Mercator position relative to the camera;
// a tap on a marker, its info window or the surface calls the listeners; showInfoWindow asks the
// InfoWindowAdapter for the window's view and shows it above the marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final FrameLayout surface;
	private final Map<Marker, ImageView> markers = new LinkedHashMap<Marker, ImageView>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private Marker infoMarker;
	private View infoWindow;
	private float touchX, touchY;

	private final Marker.Host host = new Marker.Host() {
		@Override
		public void showInfoWindow(Marker marker) {
			showWindow(marker);
		}

		@Override
		public void remove(Marker marker) {
			if (marker == infoMarker) {
				surface.removeView(infoWindow);
				infoMarker = null;
				infoWindow = null;
			}
			surface.removeView(markers.remove(marker));
		}
	};

	GoogleMap(FrameLayout surface) {
		this.surface = surface;
		surface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = event.getX();
				touchY = event.getY();
				return false;
			}
		});
		surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open info window stays up when the surface is tapped, unlike Google Maps,
				// which closes it on a tap elsewhere on the map.
				if (mapClickListener != null) {
					mapClickListener.onMapClick(toLatLng(touchX, touchY));
				}
			}
		});
		surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				placeViews();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(host, options);
		ImageView icon = new ImageView(surface.getContext());
		// A marker without an icon gets an empty view here, so nothing shows; Google Maps draws
		// its default pin for such a marker.
		if (marker.getIconResource() != 0) {
			icon.setImageResource(marker.getIconResource());
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
					moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
				}
			}
		});
		markers.put(marker, icon);
		surface.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeViews();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		// The zoom is taken as given, with no limit applied, unlike Google Maps, which keeps the
		// camera's zoom between the map's minimum and maximum levels.
		cameraZoom = update.zoom;
		placeViews();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	private void showWindow(final Marker marker) {
		if (!markers.containsKey(marker)) {
			return;
		}
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = infoWindowAdapter.getInfoContents(marker);
				if (contents != null) {
					window = frame(contents);
				}
			}
		}
		if (window == null) {
			TextView text = new TextView(surface.getContext());
			text.setTextColor(Color.BLACK);
			text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
			window = frame(text);
		}
		if (infoWindow != null) {
			surface.removeView(infoWindow);
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoMarker = marker;
		infoWindow = window;
		surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeViews();
	}

	/** The default window: the contents on a white frame. */
	private View frame(View contents) {
		if (contents.getParent() != null) {
			((ViewGroup) contents.getParent()).removeView(contents);
		}
		FrameLayout frame = new FrameLayout(surface.getContext());
		frame.setBackgroundColor(Color.WHITE);
		frame.setPadding(8, 8, 8, 8);
		frame.addView(contents);
		return frame;
	}

	/** Puts each icon's bottom centre on its marker's position, and the info window above it. */
	private void placeViews() {
		for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
			ImageView icon = entry.getValue();
			icon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			float[] p = toScreen(entry.getKey().getPosition());
			icon.setTranslationX(p[0] - icon.getMeasuredWidth() / 2f);
			icon.setTranslationY(p[1] - icon.getMeasuredHeight());
			if (entry.getKey() == infoMarker) {
				infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				infoWindow.setTranslationX(p[0] - infoWindow.getMeasuredWidth() / 2f);
				infoWindow.setTranslationY(p[1] - icon.getMeasuredHeight() - infoWindow.getMeasuredHeight());
			}
		}
	}

	private double worldSize() {
		return 256 * Math.pow(2, cameraZoom) * surface.getResources().getDisplayMetrics().density;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private float[] toScreen(LatLng position) {
		double world = worldSize();
		double dx = (position.longitude - cameraTarget.longitude) / 360 * world;
		double dy = (mercatorY(position.latitude) - mercatorY(cameraTarget.latitude)) * world;
		return new float[] { (float) (surface.getWidth() / 2 + dx), (float) (surface.getHeight() / 2 + dy) };
	}

	private LatLng toLatLng(float x, float y) {
		double world = worldSize();
		double longitude = cameraTarget.longitude + (x - surface.getWidth() / 2) / world * 360;
		double my = mercatorY(cameraTarget.latitude) + (y - surface.getHeight() / 2) / world;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, longitude);
	}
}
