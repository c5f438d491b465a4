package com.vallavex.market.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * The id the market sends as the device's IMEI.
 */
public class ReadPhoneStateUtil {

	private static final String PREFS = "com.vallavex.market.device";
	private static final String KEY_ID = "deviceId";

	private final Context mContext;

	private ReadPhoneStateUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ReadPhoneStateUtil getInstance(Context context) {
		return new ReadPhoneStateUtil(context);
	}

	/**
	 * The device id when the platform gives it (READ_PHONE_STATE; not given to apps since
	 * Android 10); otherwise a random id made once on this installation and kept.
	 */
	public String getIMEI() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			MyLog.d("device id not available: " + e.getMessage());
		}
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
