/*
 * Stand-in for the maps library's SupportMapFragment (stubs/, not the real library: the maps
 * renderer needs Google's services and is served as no jar). Its view is a plain frame on which
 * GoogleMap lays each added marker out as a view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		// A plain filled frame stands in for the real fragment's drawn map tiles.
		frame.setBackgroundColor(0xFFE8E4D8);
		map = new GoogleMap(frame);
		return frame;
	}

	/** The map, or null before the fragment's view exists. */
	public GoogleMap getMap() {
		return map;
	}
}
