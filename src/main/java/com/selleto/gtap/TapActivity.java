/*
 * Base activity for apps whose application class extends TapApp. onCreate caches that application,
 * and checkConnection delegates to it. Receivers registered through autoreleaseReceiver are
 * collected and unregistered in onDestroy. It also holds intent helpers for calls and web pages,
 * plus the same 640-unit scaling and margin helpers as AppActivity.
 */
package com.selleto.gtap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TapActivity extends Activity {
	
	public TapApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the manifest application is not a TapApp subclass;
		// checkConnection depends on this field.
		app = (TapApp) getApplication();
	}
	
	@Override
	public void onDestroy() {
		// Only receivers added through autoreleaseReceiver are tracked; ones passed straight to
		// registerReceiver are not unregistered here.
		if (receivers != null) {
			for (BroadcastReceiver receiver : receivers) {
				unregisterReceiver(receiver);
			}
		}
		super.onDestroy();
	}
	
	protected List<BroadcastReceiver> receivers;

	/**
	 * Returns what registerReceiver returns: the first matching sticky intent, or null. A receiver
	 * passed twice is stored twice and unregistered twice.
	 */
	public Intent autoreleaseReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (receivers == null) {
			receivers = new ArrayList<BroadcastReceiver>();
		}
		receivers.add(receiver);
		return super.registerReceiver(receiver, filter);
	}

	public void startCall(String uri) {
		try {
			// Any failure to start the call, such as a missing permission or no handler, is logged
			// and swallowed.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception e) {
			Log.e("TapActivity", "Error starting call", e);
		}
	}

	public void startWebNavigation(String url) {
		// Unlike startCall, exceptions here, such as no activity to view the URL, propagate to the
		// caller.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public boolean isLandscape(int landscapeResourceId) {
		// True only if the current content view contains that id, which lets a landscape-only
		// layout mark itself; false before setContentView.
		View v = findViewById(landscapeResourceId);
		if (v != null) return true;
		return false;
	}

	/**
	 * Empty handler that layouts can name in onClick to absorb taps.
	 */
	public void doNothingOnClickHandler(View view){
	}
	
	public boolean isLandscape() {
		// Returns false unless a subclass overrides it.
		return false;
	}

	public void  onHomeButtonPressed() {
		
	}
	
	public void setSize(int id, int width, int height) {
		ViewGroup viewGroup = (ViewGroup) findViewById(id);
		setSize(viewGroup, width, height);
	}

	public void setSize(ViewGroup viewGroup, int width, int height) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		// Example: on a 720-px-wide screen, 640x100 becomes 720x112 (100*720/640 truncated).
		params.width = width * m.widthPixels / 640;
		params.height = height * m.widthPixels / 640;
		View view = getWindow().getDecorView();
		view.invalidate();
	}
	
	public void setMargin(int id, int left, int top, int right, int bottom) {
		ViewGroup viewGroup = (ViewGroup) findViewById(id);
		setMargin(viewGroup, left, top, right, bottom);
	}

	public void setMargin(ViewGroup viewGroup, int left, int top, int right,
			int bottom) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		left = left * m.widthPixels / 640;
		top = top * m.widthPixels / 640;
		right = right * m.widthPixels / 640;
		bottom = bottom * m.widthPixels / 640;
		// Margins are set only for RelativeLayout or LinearLayout params; at most one of these
		// checks can match.
		if (viewGroup.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewGroup
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
		if (viewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroup
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
		View view = getWindow().getDecorView();
		view.invalidate();
	}

	public int setMarginAuto(int topId, int bottomId) {
		ViewGroup topViewGroup = null;
		ViewGroup bottomViewGroup = null;
		// A zero id means that side is skipped and stays null.
		if (topId != 0) {
			topViewGroup = (ViewGroup) findViewById(topId);
		}
		if (bottomId != 0) {
			bottomViewGroup = (ViewGroup) findViewById(bottomId);
		}
		return setMarginAuto(topViewGroup, bottomViewGroup);
	}

	public int setMarginAuto(ViewGroup topViewGroup, ViewGroup bottomViewGroup) {
		// On SDK 11 through 14 nothing is resized and 0 is returned.
		if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 15)
			return 0;
		Rect r = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(r);
		int appHeight = r.bottom - r.top;
		// Bar height is half the gap between the visible frame and a 640x960 layout scaled to its
		// width; on 720x1200 this gives 60.
		int contentHeight = 960 * (r.right - r.left) / 640;
		int heightPx = (appHeight - contentHeight) / 2;
		if (topViewGroup != null) {
			ViewGroup.LayoutParams params = topViewGroup.getLayoutParams();
			params.height = heightPx;
		}
		if (bottomViewGroup != null) {
			ViewGroup.LayoutParams params = bottomViewGroup.getLayoutParams();
			params.height = heightPx;
		}
		view.invalidate();
		return heightPx;
	}
	
	public void error(Exception e) {
		Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
	}

	public void log(String message) {
		Log.d(this.getClass().getSimpleName(), message);
	}

	/**
	 * Only valid after onCreate has set app.
	 */
	public boolean checkConnection() {
		return app.checkConnection();	
	}
}
