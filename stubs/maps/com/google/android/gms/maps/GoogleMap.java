/*
 * Stand-in for the maps library's GoogleMap (stubs/): keeps the camera and settings it is given
 * and shows each marker as a tappable view, in added order, whose tap goes to the marker click
 * listener. It draws no map tiles.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final ViewGroup frame;
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerClickListener;
	private int mapType;
	private boolean myLocationEnabled;
	private LatLng cameraTarget;
	private float cameraZoom;

	GoogleMap(ViewGroup frame) {
		this.frame = frame;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/**
	 * There is no permission check here, while the maps library throws SecurityException without a
	 * location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		ImageView pin = new ImageView(frame.getContext());
		if (options.getIcon() != null) {
			pin.setImageResource(options.getIcon().resourceId);
		}
		pin.setContentDescription(options.getTitle());
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					// The return is ignored here. In the maps library, false makes the camera
					// centre on the marker and opens its info window.
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		frame.addView(pin);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		frame.removeAllViews();
	}

	public static class UiSettings {
		private boolean zoomControlsEnabled = true;

		public void setZoomControlsEnabled(boolean enabled) {
			zoomControlsEnabled = enabled;
		}
	}
}
