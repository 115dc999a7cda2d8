/*
 * Runs a Task's execute on a background thread, then posts ok, or ko with the thrown exception, to
 * the activity's UI thread so that either callback may touch views.
 */
package com.lorvarex.togoapp.task;

import android.app.Activity;
import android.os.AsyncTask;

public class BackgroundAsyncTask extends AsyncTask<Object, Object, Object>{
	
	private Task task;
	private Activity activity;

	public BackgroundAsyncTask(Task task, Activity activity){
		this.task = task;
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// ok is posted only when execute returns normally, and an exception thrown by ok
			// itself is not caught here.
			task.execute();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					task.ok();
				}
			});
		} catch (final Exception e) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					task.ko(e);
				}
			});
		}
		return null;
	}

}
