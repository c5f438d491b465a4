package com.welnetro.androidbaike.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vallavex.market.model.ApkUpdateInfo;
import com.welnetro.androidbaike.TabWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the new version (ApkUpdateInfo.downloadURL) to the SD card folder
 * ApkUpdateInfo.downloadDir ("/temp/"), showing its progress in notification 20050718, then hands
 * the file to the package installer. Started by AppUpdateTask through ApkUpdateInfo.updateIntent
 * (the index tab stops it and cancels the notification when it closes).
 */
public class AppUpdateService extends Service {
	public static final int NOTIFICATION_ID = 20050718;
	private static final String TAG = "AppUpdateService";
	private static final int DOWNLOAD_PROGRESS = 0;
	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int DOWNLOAD_FAIL = 2;

	private NotificationManager notificationManager;
	private Notification.Builder notification;
	private File apkFile;
	private boolean downloading;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				notification.setTicker("正在下载").setContentText(msg.arg1 + "%").setProgress(100, msg.arg1, false);
				notificationManager.notify(NOTIFICATION_ID, notification.build());
				break;
			case DOWNLOAD_COMPLETE:
				notificationManager.cancel(NOTIFICATION_ID);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
				break;
			default:
				notification.setSmallIcon(android.R.drawable.stat_notify_error).setContentText("下载失败")
						.setProgress(0, 0, false).setOngoing(false);
				notificationManager.notify(NOTIFICATION_ID, notification.build());
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (downloading) {
			return START_NOT_STICKY;
		}
		downloading = true;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent open = new Intent(this, TabWidget.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载").setContentTitle(ApkUpdateInfo.appName).setContentText("0%")
				.setProgress(100, 0, false).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, 0));
		notificationManager.notify(NOTIFICATION_ID, notification.build());
		apkFile = new File(new File(Environment.getExternalStorageDirectory(), ApkUpdateInfo.downloadDir),
				ApkUpdateInfo.packageName + ".apk");
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(download() ? DOWNLOAD_COMPLETE : DOWNLOAD_FAIL);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		ApkUpdateInfo.updateIntent = null;
		super.onDestroy();
	}

	/** True when the whole file arrived. */
	private boolean download() {
		try {
			apkFile.getParentFile().mkdirs();
			HttpResponse response = ((ApplicationEx) getApplication()).getHttpClient()
					.execute(new HttpGet(ApkUpdateInfo.downloadURL));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (entity != null) {
					entity.consumeContent();
				}
				return false;
			}
			long total = entity.getContentLength();
			long done = 0;
			int shown = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && done * 100 / total >= shown + 5) {
						shown = (int) (done * 100 / total);
						handler.obtainMessage(DOWNLOAD_PROGRESS, shown, 0).sendToTarget();
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return done > 0 && (total < 0 || done == total);
		} catch (Exception e) {
			Log.e(TAG, "download of " + ApkUpdateInfo.downloadURL + " failed", e);
			return false;
		}
	}
}
