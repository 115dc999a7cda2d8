/*
 * Receives the parsed JSON array in ok, or the failure in ko.
 */
package com.lorvarex.togoapp.task;

import org.json.JSONArray;

public interface JsonArrayTaskCallback {

	void ok(JSONArray json) throws Exception;
	
	void ko(Exception e);
}
