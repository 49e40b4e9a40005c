// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (a support-v4 Fragment):
// its view is the GoogleMap stand-in's plain map surface; no tiles are drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout surface = new FrameLayout(inflater.getContext());
		map = new GoogleMap(surface);
		for (OnMapReadyCallback callback : pending) {
			getMapAsync(callback);
		}
		pending.clear();
		return surface;
	}

	/** Calls back on the main thread once the map exists. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null) {
			pending.add(callback);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
