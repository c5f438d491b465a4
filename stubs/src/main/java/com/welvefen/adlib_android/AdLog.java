// Plain stand-in for com.welvefen.adlib_android.AdLog of the Welvefen adlib ad SDK, which the
// repository lacks: writes to android.util.Log.
package com.welvefen.adlib_android;

import android.util.Log;

public class AdLog {

	private static final String TAG = "adlib";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
