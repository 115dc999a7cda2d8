/*
 * One-method callback that takes a shared parameter map and returns a boolean.
 */
package com.selleto.gtap.utils;

import java.util.HashMap;

public interface CallBack {

	public boolean execute(HashMap<String, Object> params) throws RuntimeException;

}
