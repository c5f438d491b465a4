// Plain stand-in for com.mobclick.android.MobclickAgent, the analytics, self-update and feedback
// SDK (Umeng), which the repository lacks. The service is not rebuilt: nothing is recorded or
// sent, the update check finds no update, and the feedback screen is not opened.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void setReportPolicy(int policy) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void openFeedbackActivity(Context context) {
	}
}
