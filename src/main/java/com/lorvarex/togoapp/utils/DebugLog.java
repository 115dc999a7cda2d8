/*
 * Static wrappers around android.util.Log that use the same fixed tag for every level.
 */
package com.lorvarex.togoapp.utils;

import android.util.Log;

/**
 * Log helpers writing to android.util.Log under one tag.
 */
public class DebugLog {

	private static final String TAG = "LogoGrab";

	public static void d(String message) {
		// String.valueOf turns a null message into the text "null" instead of handing null to Log.
		Log.d(TAG, String.valueOf(message));
	}

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, String.valueOf(message), t);
	}
}
