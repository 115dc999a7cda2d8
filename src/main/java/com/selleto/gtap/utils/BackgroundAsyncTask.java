/*
 * Runs a Task's execute on the AsyncTask background thread, then calls its onSuccess, or onError
 * with the thrown exception. With an activity these callbacks are posted to its UI thread;
 * otherwise they run on the background thread itself.
 */
package com.selleto.gtap.utils;

import android.app.Activity;
import android.os.AsyncTask;

public class BackgroundAsyncTask extends AsyncTask {

	private Task task;
	private Activity activity;

	public BackgroundAsyncTask(Task task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	protected Object doInBackground(Object... arg0) {
		try {
			task.execute();
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					public void run() {
						task.onSuccess();
					}
				});
			else
				task.onSuccess();
		} catch (final Exception e) {
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					public void run() {
						task.onError(e);
					}
				});
			else
				task.onError(e);
		}
		return null;
	}

}
