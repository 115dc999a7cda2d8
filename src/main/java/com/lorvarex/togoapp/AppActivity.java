/*
 * Base activity for the screens: it builds an image loader with memory and disk caches, records
 * the package version and device coordinates in the shared application object, and offers helpers
 * for layout scaling, dialogs, icon text views, sharing and comment ratings. Layout helpers take
 * sizes as units on a reference screen 320 units wide and scale them by the real screen width in
 * pixels. Location is sought each time the activity starts and released when it stops, and updates
 * flow into onLocationChanged. Background work goes either straight to a BackgroundAsyncTask or
 * through the application's Handler first.
 */
package com.lorvarex.togoapp;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvarex.togoapp.logograb.LogoGrabApp;
import com.lorvarex.togoapp.logograb.LogoGrabUtils;
import com.lorvarex.togoapp.logograb.ServerRequest;
import com.lorvarex.togoapp.task.BackgroundAsyncTask;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.task.Task;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;
import com.webimageloader.ImageLoader;
import com.webimageloader.ext.ImageHelper;
import com.webimageloader.util.Hasher;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends FragmentActivity implements LocationListener {

	/**
	 * Set in onStart and cleared in onStop, so it holds a value only while the activity is
	 * started.
	 */
	private LocationManager locationManager;
	private ImageHelper imageHelper;
	private ImageLoader imageLoader;

	public void setTimeout(Task task, int delayMillis) {
		getApp().setTimeout(this, task, delayMillis);
	}

	public void exec(Task task) {
		getApp().exec(this, task);
	}

	/**
	 * The cast fails unless the running application object is a LogoGrabApp.
	 */
	public LogoGrabApp getApp() {
		return (LogoGrabApp) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// The memory cache gets an eighth of the heap memory class, counted in bytes. For a memory
		// class of 64 that is 64 * 1024 * 1024 / 8 = 8,388,608 bytes.
		int memoryCacheSize = 1024 * 1024 * memClass / 8;
		// The disk cache lives in the images folder of the external cache dir and is capped at 10
		// MB; removeImageFromCache deletes files from this same folder.
		File cacheDir = new File(getExternalCacheDir(), "images");
		imageLoader = new ImageLoader.Builder(this).enableDiskCache(cacheDir, 10 * 1024 * 1024)
				.enableMemoryCache(memoryCacheSize).build();
		imageHelper = new ImageHelper(this, imageLoader);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			getApp().setVersionCode(pInfo.versionCode);
			getApp().setVersionName(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.e("NameNotFoundException", e);
			getApp().setVersionCode(-1);
			getApp().setVersionName("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setupLocationManager();
	}

	/**
	 * Uses GPS for the last known fix when GPS is enabled, and the network provider otherwise.
	 * With no cached fix it asks for GPS updates with zero time and distance thresholds; these
	 * arrive in onLocationChanged until onStop removes them. A cached fix is stored directly and
	 * no updates are requested.
	 */
	private void setupLocationManager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String bestProvider = "";
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			bestProvider = LocationManager.GPS_PROVIDER;
		} else {
			bestProvider = LocationManager.NETWORK_PROVIDER;
		}
		Location location = locationManager.getLastKnownLocation(bestProvider);
		if (location != null) {
			getApp().setLatitude(location.getLatitude());
			getApp().setLongitude(location.getLongitude());
		} else {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
		}
	}

	@Override
	protected void onStop() {
		// Updates are removed before the manager is dropped, so the stopped activity no longer
		// receives them as a listener.
		locationManager.removeUpdates(this);
		locationManager = null;
		super.onStop();
	}

	public ImageHelper getImageHelper() {
		return imageHelper;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Deletes the files named by the URL's Hasher hash plus .0 and .1 in the images cache folder.
	 * Missing files are skipped without error because the delete results are not checked. The
	 * memory cache is left as it is.
	 */
	public void removeImageFromCache(String url) {
		Hasher hasher = new Hasher();
		String hash = hasher.hash(url);
		File cache = new File(getExternalCacheDir(), "images");
		File f0 = new File(cache, hash + ".0");
		f0.delete();
		File f1 = new File(cache, hash + ".1");
		f1.delete();
	}

	/**
	 * Starts the task at once, whereas exec first passes it through the application's Handler.
	 */
	public void execTask(Task task) {
		new BackgroundAsyncTask(task, this).execute((Void) null);
	}

	public void log(String message) {
		DebugLog.d(message);
	}

	public void error(Exception e) {
		DebugLog.e(e.getMessage(), e);
	}

	public void setSize(int resourceId, int w, int h) {
		setSize((ViewGroup) findViewById(resourceId), w, h);
	}

	/**
	 * Scales both width and height by the screen width over 320, so the shape keeps its ratio. On
	 * a 720-pixel-wide screen a 44-unit side becomes 44 * 720 / 320 = 99 pixels, and integer
	 * division drops any fraction. The view must already have layout params; they are changed in
	 * place.
	 */
	public void setSize(ViewGroup viewGroup, int w, int h) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		params.width = w * metrics.widthPixels / 320;
		params.height = h * metrics.widthPixels / 320;
		// Hiding and then showing the view forces a new layout pass, so the changed params take
		// effect.
		viewGroup.setVisibility(View.GONE);
		viewGroup.setVisibility(View.VISIBLE);
	}

	public void setMargin(int resourceId, int left, int top, int right, int bottom) {
		setMargin((ViewGroup) findViewById(resourceId), left, top, right, bottom);
	}

	public void setPadding(int resourceId, int left, int top, int right, int bottom) {
		setPadding(findViewById(resourceId), left, top, right, bottom);
	}

	/**
	 * Applies the same 320-unit scaling as setSize to all four sides, then requestLayout applies
	 * the new padding.
	 */
	public void setPadding(View view, int left, int top, int right, int bottom) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		left = left * metrics.widthPixels / 320;
		top = top * metrics.widthPixels / 320;
		right = right * metrics.widthPixels / 320;
		bottom = bottom * metrics.widthPixels / 320;
		view.setPadding(left, top, right, bottom);
		view.requestLayout();
	}

	/**
	 * Margins are set only when the params are RelativeLayout or LinearLayout ones; under any
	 * other parent the scaled values are dropped.
	 */
	public void setMargin(ViewGroup viewGroup, int left, int top, int right, int bottom) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		left = left * metrics.widthPixels / 320;
		top = top * metrics.widthPixels / 320;
		right = right * metrics.widthPixels / 320;
		bottom = bottom * metrics.widthPixels / 320;
		if (viewGroup.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) viewGroup.getLayoutParams()).setMargins(left, top, right, bottom);
		}
		if (viewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) viewGroup.getLayoutParams()).setMargins(left, top, right, bottom);
		}
		viewGroup.setVisibility(View.GONE);
		viewGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Places the view at left and top in scaled units and resets the right and bottom margins to
	 * zero. The size is set before the margins.
	 */
	public void setFrame(ViewGroup viewGroup, int left, int top, int w, int h) {
		setSize(viewGroup, w, h);
		setMargin(viewGroup, left, top, 0, 0);
	}

	public void setFrame(int resourceId, int left, int top, int w, int h) {
		ViewGroup viewGroup = (ViewGroup) findViewById(resourceId);
		setSize(viewGroup, w, h);
		setMargin(viewGroup, left, top, 0, 0);
	}

	public void showDialog(String message, CallBack okPress) {
		showDialog(null, message, okPress, true);
	}

	public void showDialog(final String message) {
		showDialog(null, message, null, true);
	}

	public void showDialog(final String title, final String message) {
		showDialog(title, message, null, true);
	}

	/**
	 * Runs through runOnUiThread, so it can be called from a worker thread such as a task
	 * callback. The single OK button sits in the neutral slot, and its callback receives null.
	 * Back press and outside taps close the dialog only when cancelableOutside is true.
	 */
	public void showDialog(final String title, final String message, final CallBack onOkPress, final boolean cancelableOutside) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.this).create();
				alertDialog.setMessage(message);
				if (title != null) {
					alertDialog.setTitle(title);
				}
				alertDialog.setCancelable(cancelableOutside);
				alertDialog.setCanceledOnTouchOutside(cancelableOutside);
				alertDialog.setButton3("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onOkPress != null) {
							onOkPress.execute(null);
						}
					}
				});
				alertDialog.show();
			}
		});

	}

	/**
	 * The positive button runs onOkPress and the negative one runs onKoPress, each after the
	 * dialog is dismissed; a null callback just closes the dialog.
	 */
	public void showDialog(final String title, final String message, final String okBtn, final String koBtn,
			final CallBack onOkPress, final CallBack onKoPress, final boolean cancelableOutside) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.this).create();
				alertDialog.setMessage(message);
				if (title != null) {
					alertDialog.setTitle(title);
				}
				alertDialog.setCancelable(cancelableOutside);
				alertDialog.setCanceledOnTouchOutside(cancelableOutside);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onOkPress != null) {
							onOkPress.execute(null);
						}
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, koBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onKoPress != null) {
							onKoPress.execute(null);
						}
					}
				});
				alertDialog.show();
			}
		});

	}

	/**
	 * Three-button form: okBtn is positive, koBtn is neutral and cancelBtn is negative, and each
	 * button dismisses the dialog before running its callback.
	 */
	public void showDialog(final String title, final String message, final String okBtn, final String koBtn, final String cancelBtn,
			final CallBack onOkPress, final CallBack onKoPress, final CallBack onCancelPress, final boolean cancelableOutside) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.this).create();
				alertDialog.setMessage(message);
				if (title != null) {
					alertDialog.setTitle(title);
				}
				alertDialog.setCancelable(cancelableOutside);
				alertDialog.setCanceledOnTouchOutside(cancelableOutside);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onOkPress != null) {
							onOkPress.execute(null);
						}
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, koBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onKoPress != null) {
							onKoPress.execute(null);
						}
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onCancelPress != null) {
							onCancelPress.execute(null);
						}
					}
				});
				alertDialog.show();
			}
		});

	}

	/**
	 * The typeface is set after the style so the style's own typeface does not replace the icon
	 * font; getFontIconForText picks it from the icon text itself. A click listener is attached
	 * only when onClick is given.
	 */
	public void setupTextViewIcon(TextView tv, String icon, int style, final CallBack onClick) {
		tv.setTextAppearance(this, style);
		tv.setTypeface(getApp().getFontIconForText(icon));
		tv.setText(icon);
		tv.setGravity(Gravity.CENTER);
		if (onClick != null) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.execute(null);
				}
			});
		}
	}

	protected void shareUrl(String text) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		// The shared text is the caller's text, then a blank line, then a fixed signature line.
		i.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n\n" + "Inviato da Android");
		startActivity(Intent.createChooser(i, "Condividi"));
	}

	/**
	 * Without a logged-in user it only shows the sign-in dialog. Otherwise it shows the spinner
	 * and sends the comment's id and the rating through a JsonObjectTask. Both ok and ko hide the
	 * spinner, and success runs only on ok.
	 */
	public void sendRatingsComment(JSONObject jsonObject, final int rating, final CallBack success) {
		if (getApp().getUserLoggedId() == null) {
			LogoGrabUtils.showSignInDialog(this);
		} else {
			try {
				HashMap<String, Object> param = new HashMap<String, Object>();
				// Throws JSONException when the comment has no id; the catch below then hides the
				// spinner and logs the error.
				param.put("mobileUserCommentId", jsonObject.get("id"));
				param.put("mobileUserCommentRating", rating);
				findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.VISIBLE);
				ServerRequest req = new ServerRequest(getApp(), "addCommentRating", true, param);
				execTask(new JsonObjectTask(new JsonObjectTaskCallback() {

					/**
					 * @see com.lorvarex.togoapp.task.JsonObjectTaskCallback#ok(org.json.JSONObject)
					 */
					@Override
					public void ok(JSONObject json) throws Exception {
						AppActivity.this.findViewById(CustomR.getResourceIdByName(AppActivity.this.getPackageName(), "id", "spinner"))
								.setVisibility(View.GONE);
						if (success != null) {
							success.execute(null);
						}
					}

					/**
					 * @see com.lorvarex.togoapp.task.JsonObjectTaskCallback#ko(java.lang.Exception)
					 */
					@Override
					public void ko(Exception e) {
						AppActivity.this.error(e);
						AppActivity.this.findViewById(CustomR.getResourceIdByName(AppActivity.this.getPackageName(), "id", "spinner"))
								.setVisibility(View.GONE);
					}

				}, req.getUrl(), req.getParams()));
			} catch (JSONException e) {
				findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
				error(e);
			}
		}
	}

	/**
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored; otherwise each update overwrites the shared coordinates.
		if (location != null) {
			getApp().setLatitude(location.getLatitude());
			getApp().setLongitude(location.getLongitude());
		}
	}

	/**
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

}
