package com.vallavex.market.util;

import android.util.Log;

/**
 * Debug log of the market, written only while Constant.IsLoggable is set.
 */
public class MyLog {

	private static final String TAG = "MyLog";

	public static void d(String msg) {
		if (Constant.IsLoggable) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
