package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.vallavex.market.model.ApkUpdateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's self-update check, started by the index tab: off the UI thread it asks
 * CommonTool.isUpdateApp (SD card, network, a postponement on a mobile network) and reads the
 * update info (R.string.app_update_url) into ApkUpdateInfo; when the server's version code is
 * newer than the installed one it shows the update text. "立即更新" starts AppUpdateService
 * (kept in ApkUpdateInfo.updateIntent), "以后再说" stores the postponement (prefs
 * data/update_app_time).
 */
public class AppUpdateTask extends AsyncTask<Activity, Void, Activity> {

	@Override
	protected Activity doInBackground(Activity... activities) {
		Activity activity = activities[0];
		if (!CommonTool.isUpdateApp(activity)) {
			return null;
		}
		ApkUpdateInfo.serverVersionCode = 0;
		CommonTool.getApkUpdateInfo(activity);
		return ApkUpdateInfo.serverVersionCode > ApkUpdateInfo.localVersionCode ? activity : null;
	}

	@Override
	protected void onPostExecute(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("更新提示")
				.setMessage("发现新版本(v" + ApkUpdateInfo.serverVersionName + "),建议立即更新.\n更新内容:\n"
						+ ApkUpdateInfo.updateContent)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ApkUpdateInfo.updateIntent = new Intent(activity, AppUpdateService.class);
						activity.startService(ApkUpdateInfo.updateIntent);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommonTool.setGlobal("data", "update_app_time",
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), activity);
					}
				})
				.show();
	}
}
