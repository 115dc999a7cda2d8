/*
 * Wraps an Activity with UI helpers: alpha fades that leave a view shown or hidden, a delayed task
 * runner, OK-only alert dialogs, a JSON array parser and a content URI to file path lookup. The
 * fades go through setTimeout with zero delay, which posts to a Handler and runs the task through
 * a BackgroundAsyncTask. Each fade then switches to the UI thread with runOnUiThread before it
 * touches the view.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selleto.gtap.AppActivity;
import com.selleto.gtap.utils.BackgroundAsyncTask;
import com.selleto.gtap.utils.DelayedTask;
import com.selleto.gtap.utils.Task;
import com.lorvarex.togoapp.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	/**
	 * Created with the instance, so it is bound to the Looper of the thread that constructs Utils,
	 * and that thread must have one.
	 */
	private Handler handler = new Handler();
	Activity activity;
	
	public Utils(Activity activity) {
		this.activity = activity;
	}
	
	public void fadeOut(final View view, final long durationMillis, final int invisibleOrGone) {
		fadeOut(view, durationMillis, invisibleOrGone, null);
	}
	
	public void fadeOut(final View view, final long durationMillis, final int invisibleOrGone, final AppActivity.CallBack onAnimationEnd) {
				
		// Only GONE counts as already hidden: an INVISIBLE view is still faded and then set to
		// invisibleOrGone, while a GONE view returns without calling onAnimationEnd.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		
		setTimeout(new DelayedTask() {
			
			public void execute() throws Exception {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Animation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(durationMillis);
						animation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							}

							public void onAnimationRepeat(Animation animation) {

							}

							// An AlphaAnimation does not keep its end alpha, so visibility is set
							// here; without it the view would return fully opaque once the fade
							// ends.
							public void onAnimationEnd(Animation animation) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										view.setVisibility(invisibleOrGone);
										activity.getWindow().getDecorView().invalidate();
										if (onAnimationEnd != null) onAnimationEnd.execute(null);
									}
								});
							}
						});
						view.startAnimation(animation);
					}
				});
			}
		}, 0);
	}

	public void fadeIn(final View view, final long durationMillis) {
		fadeIn(view, durationMillis, null);
	}
	
	public void fadeIn(final View view, final long durationMillis, final AppActivity.CallBack onAnimationEnd) {
		// A VISIBLE view is left alone and the callback is not called; INVISIBLE and GONE views
		// are both faded in.
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		
		setTimeout(new DelayedTask() {
			
			public void execute() throws Exception {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Drops any animation still attached to the view, such as a fade-out in
						// progress, before this one starts.
						view.clearAnimation();
						Animation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(durationMillis);
						animation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {

							}

							public void onAnimationEnd(Animation animation) {

								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (onAnimationEnd != null) onAnimationEnd.execute(null);
									}
								});
							}
						});
						view.startAnimation(animation);
						// Made visible at once while the animation starts at alpha 0, so the view
						// does not flash at full opacity first.
						view.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 0);
	}

	/**
	 * Waits delayMillis on this instance's Handler, then hands the task to a new
	 * BackgroundAsyncTask for the given activity.
	 */
	public void setTimeout(final Activity activity, final Task task, int delayMillis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				new BackgroundAsyncTask(task, activity).execute((Object[]) null);
			}
		}, delayMillis);
	}

	public void setTimeout(final Task task, int delayMillis) {
		setTimeout(activity, task, delayMillis);
	}
	
	public void showDialog(final String message, final AppActivity.CallBack okPress) {
		showDialog(null, message, okPress, true);
	}
	
	public void showDialog(final String message) {
		showDialog(null, message, null, true);
	}

	public void showDialog(final String title, final String message) {
		showDialog(title, message, null, true);
	}

	/**
	 * Builds and shows the dialog on the UI thread, so callers may be on any thread.
	 * cancelableOutside controls both back-key and outside-touch cancelling, and a cancelled
	 * dialog never calls onOkPress.
	 */
	public void showDialog(final String title, final String message, final AppActivity.CallBack onOkPress, final boolean cancelableOutside) {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setMessage(message);
				if (title != null) alertDialog.setTitle(title);
				alertDialog.setCancelable(cancelableOutside );
				alertDialog.setCanceledOnTouchOutside(cancelableOutside);
				// setButton3 fills the neutral button slot; a press passes null to onOkPress when
				// one is given, and the dialog then closes.
				alertDialog.setButton3("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						if (onOkPress != null) onOkPress.execute(null);
					}
				});
				alertDialog.show();
			}
		});

	}
	
	/**
	 * Parses the whole string as one JSON array and returns its elements in order; "[]" gives an
	 * empty list, and bad JSON or a non-object element throws.
	 */
	public static List<JSONObject> jsonArrayToList(String json) throws Exception {
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray historyArray = new JSONArray(json);
		for (int i=0; i < historyArray.length(); i++) {
			items.add(historyArray.getJSONObject(i));
		}
		
		return items;
	}
	
	/**
	 * Returns the DATA column of the first row the query returns. When there is no cursor, no row
	 * or no such column, it falls back to the URI's own path. The cursor is closed either way.
	 */
	public static String getRealPathFromURI(com.lorvarex.togoapp.AppActivity activity, Uri contentURI) {
		// A null projection asks for every column, so the DATA column is then looked up by name.
		Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
		
		if (cursor != null) {
			try {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (cursor.moveToFirst() && idx >= 0) {
				    DebugLog.v("getRealPathFromURI return cursor path=" + cursor.getString(idx));
				    return cursor.getString(idx);
				}
			} finally {
				cursor.close();
			}
		}
		
		if(contentURI!=null){
        	DebugLog.v("getRealPathFromURI cursor empty return path=" + contentURI.getPath());
        }
		return contentURI.getPath();
	}
	
}
