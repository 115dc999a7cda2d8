/*
 * Receives the parsed JSON object in ok, or the failure in ko.
 */
package com.lorvarex.togoapp.task;

import org.json.JSONObject;

public interface JsonObjectTaskCallback {

	void ok(JSONObject json) throws Exception;
	
	void ko(Exception e);
}
