/*
 * Stores the app id and a generated client id in the logCntPreferences file; a value already there
 * is kept, so calling init again changes nothing.
 */
package com.selleto.gtap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Random;

public class LogCntClientIdCreator {
	
	private static final int max = 100000;
	
	public static void init(String appId , Context context) {
		SharedPreferences prefs = context.getSharedPreferences("logCntPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		if(prefs.getString("logCntId", null) == null) {
			prefsEditor.putString("logCntId", appId);
		}
		if(prefs.getString("logCntClientId", null) == null) {
			prefsEditor.putString("logCntClientId", createId());
		}
		prefsEditor.commit();
	}
	
	private static String createId() {
		Random r = new Random();
		// Current time in milliseconds, then two random numbers each in 0..99999, joined by
		// underscores.
		return (new Date().getTime()) + "_" +r.nextInt(max) + "_" + r.nextInt(max);
	}
}
