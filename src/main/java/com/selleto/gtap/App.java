/*
 * Application-wide helpers shared by activities. setTimeout posts a delayed runnable on a Handler;
 * when it fires, it runs the Task through a BackgroundAsyncTask tied to the given activity.
 * checkConnection looks up the connectivity service on each call and stores it in cm. showDialog
 * builds a cancelable one-button alert on the activity's UI thread.
 */
package com.selleto.gtap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.selleto.gtap.utils.BackgroundAsyncTask;
import com.selleto.gtap.utils.HttpRequestManager;
import com.selleto.gtap.utils.Task;

public class App extends Application {

	/**
	 * Created with the App, so it is bound to the looper of the thread that constructs the
	 * application.
	 */
	private Handler handler = new Handler();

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
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the catch turns that
			// into false.
			connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException e) {
			return connected;
		}
		return connected;
	}

	public void showDialog(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog.setMessage(message);
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setButton3("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			}
		});
	}

	public HttpRequestManager trackingHrm;
	ConnectivityManager cm;
}
