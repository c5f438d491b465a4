// Plain stand-in for com.welvefen.adlib_android.AdUtils of the Welvefen adlib ad SDK, which the
// repository lacks. There is no ad server: fetchAdData finds no ad.
package com.welvefen.adlib_android;

import android.content.Context;

import org.json.JSONObject;

public class AdUtils {

	public static int networkType;
	public static int adMode;

	public static boolean isPlainResponse() {
		return false;
	}

	public static JSONObject fetchAdData(Context context, String adUrl) {
		return null;
	}

	public static String buildParams(Context context, int kind, Object params, boolean encode) {
		return "";
	}
}
