/*
 * Builds the URL template and the matching value list for one server call. The constructor takes
 * user id, location, device id and version from the app. getUrl writes {name} placeholders and
 * getParams returns values in the same order, so the two are used as a pair. Extras follow the
 * fixed values, and mobileUserId is included only when includeUser is set and the id is non-null.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerRequest {
	
	private String serviceName;
	private String mobileUserId;
	private String deviceId;
	private String latitude;
	private String longitude;
	private int versionCode;
	private String versionName;
	private boolean includeUser;
	
	/**
	 * Kept by reference; it must not change between getUrl and getParams, or key order and values
	 * could stop matching.
	 */
	Map<String, Object> extraParams;

	public ServerRequest(LogoGrabApp app, String serviceName, boolean includeUser) {
		this(app, serviceName, includeUser, null);
	}

	public ServerRequest(LogoGrabApp app, String serviceName, boolean includeUser, Map<String, Object> extraParams) {
		this.serviceName = serviceName;
		setMobileUserId(app.getUserLoggedId());
		setLatitude(String.valueOf(app.getLatitude()));
		setLongitude(String.valueOf(app.getLongitude()));
		setDeviceId(app.getUid());
		setVersionCode(app.getVersionCode());
		setVersionName(app.getVersionName());
		this.includeUser=includeUser;

		// A null map leaves extraParams null, which both builders treat as no extras.
		if (extraParams != null) {
			this.extraParams = extraParams;
		}
	}

	public String getUrl() {
		String params = "";
		if (this.mobileUserId != null && this.includeUser) {
			params += "&mobileUserId={mobileUserId}";
		}
		if (this.extraParams != null) {
			// Both this loop and the one in getParams walk keySet of the same map, which keeps
			// names and values aligned.
			for (String key:this.extraParams.keySet()) {
				params += "&" + key + "={" + key + "}";
			}
		}
		
		// Placeholders come in the order deviceId, latitude, longitude, versionName, versionCode,
		// then mobileUserId, then extras. For example, userSignin ends with
		// &mobileUserId={mobileUserId}&email={email}&password={password}, with the extras in map
		// order.
		String url = com.lorvarex.togoapp.logograb.LogoGrab.getServerUrl() + serviceName +
				".json?deviceId={deviceId}" +
				"&latitude={latitude}" +
				"&longitude={longitude}" +
				"&clientVersion=android{versionName}-{versionCode}" +
				params;
		DebugLog.d("url: "+url);
		return url;
	}

	public Object[] getParams() {
		// Order follows getUrl: five fixed values, the optional user id, then extras. A logged-in
		// sign-in with email and password yields 8 values, or 7 without a user id.
		List<Object> params = new ArrayList<Object>();
		params.add(deviceId);
		params.add(latitude);
		params.add(longitude);
		params.add(versionName);
		params.add(versionCode);
		if (this.mobileUserId != null && this.includeUser) {
			params.add(mobileUserId);
		}
		if (this.extraParams != null) {
			for (String key:this.extraParams.keySet()) {
				params.add(this.extraParams.get(key));
			}
		}
		// values may hold credentials, so only their count is logged
		DebugLog.d("params: " + params.size());
		return params.toArray();
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setMobileUserId(String mobileUserId) {
		this.mobileUserId = mobileUserId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
