/*
 * A callback that takes named parameters in a map and returns a boolean.
 */
package com.lorvarex.togoapp.utils;

import java.util.HashMap;

public interface CallBack {

	public boolean execute(HashMap<String, Object> params) throws RuntimeException;
}
