/*
 * Gives a CallBack a local File for a URL. When checkExistingBefore is set, or when offline, it
 * returns a copy already on disk; otherwise it downloads the file. The file name is
 * Utils.MD5EncodeString of the URL, so one URL always maps to one file in a folder. Results go
 * into the caller's params map under "file", and failures call onError with the same map after
 * setting errorCode or error. The download itself is a DownloadTask handed to app.setTimeout.
 */
package com.selleto.gtap.utils;

import android.app.Activity;
import android.util.Log;

import com.selleto.gtap.TapApp;

import java.io.File;
import java.util.HashMap;

public class FileProvider {

	public static final String ERROR_CODE = "errorCode";

	public static final int ERROR_NO_CONNECTION = -100;

	public static final int GENERIC_ERROR = -1;

	CallBack onFileLoaded;
	/**
	 * Null under the TapApp constructor until an overload taking an Activity sets it; each such
	 * call replaces it for later calls and for downloads still running.
	 */
	Activity activity;
	TapApp app;
	String fileName;
	String folder;

	public FileProvider(Activity activity) {
		super();
		this.activity = activity;
		this.app = (TapApp) activity.getApplication();
	}

	public FileProvider(TapApp app) {
		super();
		this.app = app;
	}

	public void getFile(Activity activity, CallBack onFileLoaded, CallBack onError, String url, HashMap<String, Object> params) {
		// Defaults: no folder and checkExistingBefore true, so a file already on disk is returned
		// without any network check.
		getFile(activity, onFileLoaded, onError, url, null, params, true);
	}

	public void getFile(Activity activity, CallBack onFileLoaded, CallBack onError, String url, String folder, HashMap<String, Object> params,
			boolean checkExistingBefore) {
		this.activity = activity;
		getFile(onFileLoaded, onError, url, folder, params, checkExistingBefore);
	}

	public void getFile(CallBack onFileLoaded, CallBack onError, String url, HashMap<String, Object> params) {
		getFile(onFileLoaded, onError, url, null, params, true);
	}

	public void getFile(final CallBack onFileLoaded, final CallBack onError, final String url, final String folder, final HashMap<String, Object> params,
			final boolean checkExistingBefore) {

		if (checkExistingBefore) {
			File f = Utils.getFile(activity, folder, getFileNameFromUrl(url));
			if (f.exists()) {
				params.put("file", f);
				onFileLoaded.execute(params);
				return;
			}
		}

		try {

			// offline, a file kept from before is handed back in place of the download
			if (!checkExistingBefore && !app.checkConnection()) {
				File f = Utils.getFile(activity, folder, getFileNameFromUrl(url));
				if (f.exists()) {
					params.put("file", f);
					onFileLoaded.execute(params);
					return;
				}
			}

			// controllo che la connessione sia attiva
			if (!checkConnection(params, onError)) {
				// Offline with nothing on disk: onError has already received errorCode
				// ERROR_NO_CONNECTION.
				return;
			}

			DownloadTask downloadTask = new DownloadTask(activity, url, Utils.getFile(activity, folder, getFileNameFromUrl(url))) {
				@Override
				public void onSuccess() {
					// Recomputes the path from the activity field as it is now, which gives the
					// same path only if no other call has replaced it.
					params.put("file", Utils.getFile(FileProvider.this.activity, folder, getFileNameFromUrl(url)));
					onFileLoaded.execute(params);
				}

				@Override
				public void onProgress(int percent) {

				}

				@Override
				public void onError(Exception e) {

					// A failure while offline is reported as ERROR_NO_CONNECTION instead of
					// GENERIC_ERROR.
					if (!checkConnection(params, onError)) {
						return;
					}

					params.put("error", GENERIC_ERROR);
					params.put("exception", e);

					onError.execute(params);
				}
			};
			app.setTimeout(activity, downloadTask, 0);

		} catch (Exception e) {
			if (!checkConnection(params, onError)) {
				return;
			}
			Log.e("FileProvider", "ERROR", e);
			// Here "error" holds the exception itself, whereas a failed download puts
			// GENERIC_ERROR under "error" and the exception under "exception".
			params.put("error", e);
			onError.execute(params);
		}
	}

	private boolean checkConnection(HashMap<String, Object> params, CallBack onError) {
		if (!app.checkConnection()) {
			params.put(ERROR_CODE, ERROR_NO_CONNECTION);
			onError.execute(params);
			return false;
		}
		return true;
	}

	public String getFileNameFromUrl(String url) {
		return Utils.MD5EncodeString(url);
	}

}
