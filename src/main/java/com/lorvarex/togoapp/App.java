/*
 * Application object that holds process-wide state for the activities: the last coordinates, an IP
 * string, the package version, the loaded fonts and the preferences file. Fonts load once in
 * onCreate. Icon text later picks one of two icon typefaces by comparing its encoded bytes with a
 * fixed character. Tasks go through one shared Handler and are then started as a
 * BackgroundAsyncTask.
 */
package com.lorvarex.togoapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;

import com.lorvarex.togoapp.task.BackgroundAsyncTask;
import com.lorvarex.togoapp.task.Task;
import com.lorvarex.togoapp.utils.DebugLog;
import com.webimageloader.ext.ImageLoaderApplication;

import java.math.BigInteger;
import java.util.ArrayList;

public class App extends ImageLoaderApplication {

	private static final String LOGOGRAB_PREFERENCES = "com.logograb.SHARED_PREFERENCES";

	/**
	 * Built from the default-charset bytes of one private-use character, read as an unsigned
	 * number; getFontIconForText compares icon text against it.
	 */
	private static final BigInteger ICON_FONT_THRESHOLD = new BigInteger(1, "\uf000".getBytes());

	private double latitude;
	private double longitude;
	private String ip;
	private int versionCode;
	private String versionName;
	/**
	 * Created when the field is initialized, so it posts to the looper of the thread that
	 * constructs the application.
	 */
	private Handler handler = new Handler();

	private ArrayList<Typeface> fontIcon = null;
	private Typeface fontText = null;

	public Typeface getFontText() {
		return fontText;
	}

	public void setFontText(Typeface fontText) {
		this.fontText = fontText;
	}

	public ArrayList<Typeface> getFontIcon() {
		return fontIcon;
	}

	public void addFontIcon(Typeface fontIcon) {
		if (this.fontIcon == null) {
			this.fontIcon = new ArrayList<Typeface>();
		}
		this.fontIcon.add(fontIcon);
	}

	/**
	 * Reads the icon's bytes as one unsigned big-endian number. Values above the threshold get the
	 * first icon font added and all others get the second, so text with a longer encoding and a
	 * nonzero first byte always lands on the first. Returns null while no icon font has been
	 * added.
	 */
	public Typeface getFontIconForText(String txt) {
		BigInteger i = new BigInteger(1, txt.getBytes());
		ArrayList<Typeface> typefaces = getFontIcon();
		if (typefaces != null) {
			if (i.compareTo(ICON_FONT_THRESHOLD) > 0) {
				return typefaces.get(0);
			} else {
				return typefaces.get(1);
			}
		} else {
			return null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Even with zero delay the task waits its turn in the Handler queue; only then is a new
	 * BackgroundAsyncTask started with no arguments.
	 */
	public void setTimeout(final AppActivity activity, final Task task, int delayMillis) {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new BackgroundAsyncTask(task, activity).execute((Object[]) null);
			}

		}, delayMillis);

	}

	public void exec(final AppActivity activity, final Task task) {
		setTimeout(activity, task, 0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initFonts();
	}

	/**
	 * The order of the icon fonts sets the indexes used by getFontIconForText. A failure is only
	 * logged, and any font after the failing one stays unloaded.
	 */
	private void initFonts() {
		try {
			addFontIcon(Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf"));
			addFontIcon(Typeface.createFromAsset(getAssets(), "fonts/line-icons.ttf"));
			setFontText(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Regular.ttf"));
			DebugLog.d("Fonts Loaded");
		} catch (Exception e) {
			DebugLog.e("Could not load fonts");
		}
	}

	public SharedPreferences getPrefs() {
		return getSharedPreferences(LOGOGRAB_PREFERENCES, Activity.MODE_PRIVATE);
	}

}
