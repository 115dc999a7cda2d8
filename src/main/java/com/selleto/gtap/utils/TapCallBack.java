package com.selleto.gtap.utils;

/**
 * This interface exposes method that can be define to be executed in a call-back
 * pattern. It is similar to the CallBack interface.
 *
 */
public interface TapCallBack {
	/**
	 * Invoked when the call-back is invoked with given params
	 * @param params can be null
	 * @return an object to pass to the next call-back, or null
	 */
	public Object execute(Object ...params) throws RuntimeException;
}
