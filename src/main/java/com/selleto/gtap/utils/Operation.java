package com.selleto.gtap.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

/**
 * This class simplify the creation of operation that take a certain amount of 
 * time to be carried out. <br>
 * A typical example is to retrieve data from the Web and than show on UI; during
 * the operation a wait popup is shown.
 * 
 * A typical usage is:
 * <pre>
 * {@code
 * 	Operation op = new Operation();
 * 	op.run(
 *    activity, // this is the current activity
 *    new CallBack(){ // pre action
 *      public HashMap<String, Object> execute(HashMap<String, Object> params){
 *          // example:   show a wait popup
 *          Activity parentActivity = (Activity) params.get("activity");
 *          return params;
 *      }
 *    },
 *    new HashMap<String, Object>(), // param
 *    new CallBack(){  // operation (Ex. longStuff)
 *      public HashMap<String, Object> execute(HashMap<String, Object> params){
 *          // example:  get data from server and put it into the params
 *          Activity parentActivity = (Activity) params.get("activity");
 *          params.put("data", data);
 *          return params;
 *      }
 *    },
 *    new CallBack(){  // success (Ex. remove wait popup)
 *      public HashMap<String, Object> execute(HashMap<String, Object> params){
 *          // example:  remove the wait popup and update UI with data
 *          Activity parentActivity = (Activity) params.get("activity");
 *          parentActivity.runOnUiThread(
 *            new Runnable(){
 *              public void run(){
 *                // update UI
 *              }
 *            }
 *          );
 *          return params;
 *      }
 *    },
 *    new CallBack(){  // error (Ex. remove wait popup)
 *      public HashMap<String, Object> execute(HashMap<String, Object> params){
 *          // example:  remove the wait popup and update UI with data
 *          Activity parentActivity = (Activity) params.get("activity");
 *          parentActivity.runOnUiThread(
 *            new Runnable(){
 *              public void run(){
 *                // update UI
 *              }
 *            }
 *          );
 *          return params;
 *      }
 *    },
 *    new CallBack(){  // cancel (Ex. remove wait popup)
 *      public HashMap<String, Object> execute(HashMap<String, Object> params){
 *          // example:  remove the wait popup
 *          Activity parentActivity = (Activity) params.get("activity");
 *          return params;
 *      }
 *    } 
 *  );
 * </pre>
 * }
 * <b>IMPORTANT NOTE</b> If you change activity while the operation is running
 * you must call the method setCurrentActivity with the new current activity:
 * <pre>{@code  
 * op.setCurrentActivity(activity);
 * }</pre>
 * In this way the success, error and cancel callbacks will be executed with the
 * new activity (you can update the UI).
 *
 */
public class Operation {
	
	/**
	 * Values stored under "status" in the params map; any other value or none counts as failure.
	 */
	public static final Integer OK = Integer.valueOf(0);
	public static final Integer KO = Integer.valueOf(1);
	
	protected Activity activity;
	
	protected CallBack pre;
	protected CallBack op;
	protected CallBack success;
	protected CallBack error;
	protected CallBack cancel;
	
	protected HashMap<String, Object> opParams;
	/**
	 * Recreated on every retry, because an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> task;
	/**
	 * Cleared by onPostExecute or cancel; while set, retry does nothing.
	 */
	private boolean running = false;
	
	private final String TAG = "Operation";
	
	/**
	 * opParams must not be null. The same map is passed to every callback and reused on retry, so
	 * values from an earlier run stay in it.
	 */
	public Operation run(Activity activity, CallBack pre, HashMap<String, Object> opParams, 
			CallBack op, CallBack success,  CallBack error, CallBack cancel) {
		
		this.activity = activity;
		
		this.pre = pre;
		this.opParams = opParams;
		this.op = op;
		this.success = success;
		this.error = error;
		this.cancel = cancel;
		
		retry();
		return this;
	}
	
	/**
	 * Starts a new run with the arguments of the last run call.
	 */
	public synchronized void retry() {
		if(running) {
			Log.w(TAG, "Operation.retry: already running, skip");
			return;
		}
		running = true;
		task = new AsyncTask<HashMap<String,Object>, Void, HashMap<String,Object>>() {
			
			@Override
			protected void onPreExecute() {
				// With no activity, pre is skipped and "activity" is not added, but op still runs.
				if(activity == null) {
					Log.w(TAG, "Operation.retry.onPreExecute: cannot update UI, activity is null");
					return;
				}
				opParams.put("activity", activity);
				if(pre != null){ 
					pre.execute(opParams);
				}
			}
			
			@Override
			protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
				// This is opParams itself, so what op writes is visible to later callbacks.
				HashMap<String,Object> param = params[0];
				// A "status" of KO already in the map skips op, and the error callback runs.
				if(KO.equals(param.get("status"))) {
					// nothing to do
					return param;
				}

				try {
					// Runs on a worker thread; op must not touch views directly.
					op.execute(param);
					param.put("status", OK);
				} catch (Exception e) {
					// Any exception turns into status KO, with the exception stored under
					// "exception", unless the run was cancelled: it gets no onPostExecute to clear
					// the KO, and the next retry would skip op.
					Log.w(TAG, "RemoteWaitOperation.doInBackground", e);
					if (isCancelled()) {
						return param;
					}
					param.put("status", KO);
					param.put("exception", e);
				} 
				return param;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				Integer status = (Integer) result.get("status");
				// Read into status first, so the next retry does not start with a stale KO.
				opParams.remove("status");
				if(activity == null) {
					Log.w(TAG, "Operation.retry.onPostExecute: cannot update UI, activity is null");
					// The run still counts as finished even though no callback is called.
					running = false;
					return;
				}
				result.put("activity", activity);
				if(OK.equals(status)) {
					if(success != null) {
						success.execute(result);
					}
				}
				else {
					if(error != null) {
						error.execute(result);
					}
				}
				running = false;
			}
			
			@Override
			protected void onCancelled() {
			}
			
		}.execute(opParams);
	}
	
	public void setCurrentActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void cancel() {
		Log.d(TAG, "Operation.cancel");
		if(task != null) {
			// A cancelled AsyncTask never calls onPostExecute, so success and error are not called
			// after this.
			task.cancel(false);
		}
		// if call after activity destroyed the onCancelled is not executed.
		// in order to force the running state, we set it before calling the cancel
		// callback
		running = false;
		opParams.remove("status");
		if(cancel == null) {
			return;
		}
			
		if(activity == null) {
			Log.w(TAG, "Operation.retry.onCancelled: cannot update UI, activity is null");
			return;
		}
		// Runs on the calling thread, unlike success and error, which run on the UI thread.
		opParams.put("activity", activity);
		cancel.execute(opParams);
	}
	
	
	/**
	 * Not synchronized; it can briefly read an older value than the one retry sees.
	 */
	public boolean isRunning() {
		return running;
	}
	
	
}
