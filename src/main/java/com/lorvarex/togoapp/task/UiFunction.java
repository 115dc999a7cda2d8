/*
 * A Task whose work runs on the activity's UI thread. execute only posts uiExecute there and
 * returns, so exceptions thrown inside uiExecute do not reach ko, which just logs.
 */
package com.lorvarex.togoapp.task;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.DebugLog;

public abstract class UiFunction implements Task {

	private AppActivity activity;
	
	public UiFunction(AppActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void ok() {
		// nothing to do
	}

	@Override
	public void ko(Exception e) {
		DebugLog.e(e.getMessage(), e);
	}

	@Override
	public void execute() throws Exception {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				uiExecute();
			}
		});
	}

	public abstract void uiExecute();
}
