package com.vallavex.market.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading the servers' JSON answers.
 */
public class JSONUtil {

	/** The object in text, or null for null or blank text. */
	public static JSONObject getJSONObjFromString(String text) throws JSONException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return new JSONObject(text);
	}

	/** The boolean under key; false when missing or not a boolean. */
	public static boolean getBoolean(String key, JSONObject json) {
		return json.optBoolean(key, false);
	}

	/** The int under key (numbers or numeric text); 0 when missing or not a number. */
	public static int getInt(String key, JSONObject json) {
		return json.optInt(key, 0);
	}

	/** The value under key as text; null when the key is missing or JSON null. */
	public static String getRawString(String key, JSONObject json) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		return String.valueOf(json.opt(key));
	}
}
