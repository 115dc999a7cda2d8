/*
 * Abstract application base. onCreate classifies the screen as TABLET or PHONE, reads the
 * telephony device id when a subclass has set initDeviceId, and caches the ConnectivityManager
 * used by checkConnection. The static fonts array is filled only by a subclass's initFonts, which
 * nothing shown calls; setCustomFont indexes into it. setTimeout and showDialog work as in App.
 */
package com.selleto.gtap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.selleto.gtap.utils.BackgroundAsyncTask;
import com.selleto.gtap.utils.HttpRequestManager;
import com.selleto.gtap.utils.Task;

public abstract class TapApp extends Application {

	private Handler handler = new Handler();
	protected static Typeface[] fonts;
	public String device;
	public String deviceId;
	public static final String TABLET = "TABLET";
	public static final String PHONE = "PHONE";
	public int alertCount = 0;

	@Override
	public void onCreate() {

		setDevice();
		// initDeviceId defaults to false, so a subclass must set it before this runs, for example
		// in a field initializer.
		if (initDeviceId) {
			deviceId = getDeviceID();
		}

		// If checkConnection runs before this line, cm is null; the resulting NullPointerException
		// is caught and gives false.
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	protected abstract void initFonts();

	public void setCustomFont(TextView textView, int fontIndex) {
		// A negative index means no custom font. Otherwise fonts must already be filled and large
		// enough, or this throws.
		if (fontIndex < 0)
			return;
		textView.setTypeface(fonts[fontIndex]);
	}

	public void setDevice() {

		try {
			// Only XLARGE layouts count as TABLET; any error falls back to PHONE.
			device = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? TABLET
					: PHONE;
		} catch (Exception e) {
			device = PHONE;
		}

		android.util.Log.d("App", "device  = " + device);
	}

	public SharedPreferences getSharedPreferences(String name) {
		// Overload that always opens the preferences in private mode.
		return super.getSharedPreferences(name, Application.MODE_PRIVATE);
	}

	public void setTimeout(Activity activity, final Task task, final int delay) {
		handler.postDelayed(new Runnable() {
			public void run() {
				new BackgroundAsyncTask(task, activity).execute((Object[]) null);
			}
		}, delay);
	}

	public boolean checkConnection() {
		boolean connected = false;
		try {
			connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException e) {
			return connected;
		}
		return connected;
	}

	public static Typeface[] getFonts() {
		return fonts;
	}

	protected boolean initDeviceId;

	private String getDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			// A null id, an empty id and any exception all yield "0", so "0" marks an unavailable
			// id.
			if (id == null || id.equals(""))
				return "0";
			return id;
		} catch (Exception e) {
		}
		return "0";
	}

	public void showDialog(final TapActivity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog.setMessage(message);
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setButton3("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
			}
		});

	}

	public HttpRequestManager trackingHrm;
	ConnectivityManager cm;
}
