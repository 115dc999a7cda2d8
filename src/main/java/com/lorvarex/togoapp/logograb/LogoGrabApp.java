/*
 * Application object that keeps per-process state for the LogoGrab screens: a user JSON object and
 * a home JSON object stored in a private preferences file, a device uid, and a factory for REST
 * clients. Each getter parses its stored string on first use and caches it in a field. Each setter
 * updates the field and the preferences together, removing the key when given null, so the cache
 * and the stored copy stay in step.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.content.SharedPreferences;

import com.selleto.gtap.utils.CallBack;
import com.lorvarex.togoapp.App;
import com.lorvarex.togoapp.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class LogoGrabApp extends App {

	private static final String SHARED_PREF_NAME = "com.logograb.SHARED_PREFERENCE";
	boolean isLGServerInitialized = false;
	CallBack onValidLogoCallBack;
	int alertCount = 0;

	private JSONObject userData = null;
	private JSONObject homeData;

	/**
	 * Every read and write of userData and homeData goes through this single preferences file.
	 */
	SharedPreferences getSharedPrefs() {
		return getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	JSONObject getUserData() {
		// If parsing fails, the cache stays null, so each later call tries the read again.
		if (userData == null) {
			try {
				userData = new JSONObject(getSharedPrefs().getString("userData",
						""));
			} catch (Exception e) {
				userData = null;
				DebugLog.e(e.getMessage());
			}
		}
		return userData;
	}

	void setUserData(JSONObject userData) {
		this.userData = userData;
		SharedPreferences.Editor ed = getSharedPrefs().edit();
		if (userData == null)
			ed.remove("userData");
		else
			ed.putString("userData", userData.toString());
		// commit() writes synchronously, so the value is stored before this method returns.
		ed.commit();
	}

	String uiImageUrl(String image) {
		// No separator is inserted, so the server UI URL must already end where the image name can
		// follow.
		return LogoGrab.getServerUiUrl() + image;
	}

	public String getUserLoggedId() {
		if (getUserData() != null) {
			try {
				// Returns null both when there is no user data and when the object has no "id"
				// key, because getString throws JSONException in that case.
				return getUserData().getString("id");
			} catch (JSONException e) {
				DebugLog.e(e.getMessage());
				return null;
			}
		}
		return null;
	}

	JSONObject getHomeData() {
		if (homeData == null) {
			try {
				homeData = new JSONObject(getSharedPrefs().getString(
						"homeData", ""));
			} catch (Exception e) {
				homeData = null;
				DebugLog.e(e.getMessage());
			}
		}
		return homeData;
	}

	void setHomeData(JSONObject homeData) {
		this.homeData = homeData;
		SharedPreferences.Editor ed = getSharedPrefs().edit();
		if (homeData == null)
			ed.remove("homeData");
		else
			ed.putString("homeData", homeData.toString());
		ed.commit();
		DebugLog.v("setHomeData=" + homeData);
	}

	/**
	 * Set by the splash activity from the device's ANDROID_ID.
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	RestTemplate getRestTemplate() {
		// A new template is built on each call, with a string converter added after the default
		// converters.
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		return restTemplate;
	}

}
