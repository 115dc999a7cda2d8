/*
 * Sends one tracking event off the UI thread, chosen by the Tracking_Type in params[0]: a GET
 * through the application's tracking HttpRequestManager, a Google Analytics event through
 * EasyTracker, or a caller-supplied CallBack. Any exception is logged and swallowed, and the
 * result is always null.
 */
package com.selleto.gtap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selleto.gtap.App;
import com.selleto.gtap.TapApp;
import com.google.analytics.tracking.android.EasyTracker;

import org.apache.http.HttpResponse;

public class TrackingTask extends AsyncTask<Object, Object, Object> {
	
	public enum Tracking_Type{
		TOGO_TRACKING, GA_TRACKING, CUSTOM_TRACKING
	}
	
	Context context;

	public TrackingTask(Context c){
		context = c;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Tracking_Type type = (Tracking_Type) params[0];
		try {
			switch (type) {
			case TOGO_TRACKING: {
				String logCntClientId = "notDefined";
				String logCntId = "0";
				// Reads the ids that LogCntClientIdCreator.init stored; without init, "notDefined"
				// and "-1" are sent instead.
				SharedPreferences prefs = context.getSharedPreferences("logCntPreferences", Context.MODE_PRIVATE);
				logCntClientId = prefs.getString("logCntClientId", "notDefined");
				logCntId = prefs.getString("logCntId", "-1");
				
				HttpRequestManager trackingHrm;
				// The context must be App or TapApp; any other type fails the cast, and the outer
				// catch logs it.
				if (context instanceof App) {
						trackingHrm = ((App) context).trackingHrm;
				} else {
					trackingHrm = ((TapApp) context).trackingHrm;
				}
				// params[1] is the action and params[2] the log text, each URL-encoded.
				String logParams = String.format(
						"clientUid=%1$s&applicationId=%2$s&action=%3$s&platform=Android&log=%4$s",
						Uri.encode(logCntClientId),
						Uri.encode(logCntId),
						Uri.encode((String) params[1]),
						Uri.encode((String) params[2]));

				HttpResponse response = null;
				try {
					response = trackingHrm.makeGetRequest(logParams, true);
					Log.d("TrackingTask","TOGO_TRACKING params<"+String.format("%1$s, %2$s, %3$s, %4$s",logCntClientId,logCntId,params[1],params[2])+">");	
				} finally {
					// The entity is consumed so that the response's stream is released.
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				}

			}
				break;
			case GA_TRACKING: {
				// params[1..4] are category, action, label and a Long value; a wrong type throws
				// ClassCastException, which is caught below.
				EasyTracker.getTracker().sendEvent(
						(String) params[1],
						(String) params[2],
						(String) params[3] ,
						(Long) params[4]);
				Log.d("TrackingTask","GA_TRACKING params<"+String.format("%1$s, %2$s, %3$s, %4$s",params[1],params[2],params[3],params[4])+">");	


			}
			break;
			case CUSTOM_TRACKING:  {
				((CallBack) params[1]).execute(null);
				Log.d("TrackingTask","CUSTOM_TRACKING - DONE");
			}
			break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("TrackingTask","ERRORE ",e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
	}
	
}
