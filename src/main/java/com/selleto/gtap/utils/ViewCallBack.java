/*
 * Callback that builds and returns a View from a parameter map.
 */
package com.selleto.gtap.utils;

import android.view.View;

import java.util.HashMap;

public interface ViewCallBack {
	public View execute(HashMap<String, Object> params) throws RuntimeException;
}
