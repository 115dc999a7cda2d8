/*
 * Holds three string constants as public static finals; nothing here computes or reads them.
 */
package com.selleto.gtap.utils;

public class Constants {

	public static final String LOG_CNT_PREFERENCES = "logCntPreferences";
	public static final String LOG_CNT_PREFERENCES_ID = "logCntId";
	public static final String LOG_CNT_PREFERENCES_CLIENT_ID = "logCntClientId";

}
