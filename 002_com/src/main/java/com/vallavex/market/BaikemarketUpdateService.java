/*
 * Downloads an update package to external storage and then opens the platform installer. Each
 * start command builds an ongoing notification and runs the download on a new thread. That thread
 * posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, whose handler code runs on the main
 * thread. The download loop refreshes the same notification with a percentage as data arrives. The
 * handler then launches the installer or shows a failure, and the service stops itself in every
 * case.
 */
package com.vallavex.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.vallavex.market.model.ApkUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载更新apk并启动安装的Service
 * 
 */
public class BaikemarketUpdateService extends Service {

	private static final String TAG = "BaikemarketUpdateService";
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Both start entry points call handleCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {

		// 判断SDCard是否存在并且可读写
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The target paths are set only when storage is mounted. Otherwise they keep their
			// earlier values, null on the first start, and the download thread's first use throws,
			// which its catch turns into DOWNLOAD_FAIL.
			updateDir = new File(Environment.getExternalStorageDirectory(),
					ApkUpdateInfo.downloadDir);
			updateFile = new File(updateDir.getPath(), "baikereader.apk");
		}

		// 创建通知
		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置通知的事件消息
		updateIntent = new Intent(this, MainTabActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping or removing the notification reopens MainTabActivity, with
		// FLAG_ACTIVITY_CLEAR_TOP clearing activities above it.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		updateNotification.icon = android.R.drawable.stat_sys_download;
		updateNotification.tickerText = "开始下载";
		updateNotification.deleteIntent = updatePendingIntent;
		// The ongoing flag keeps the notification in place while the download runs; only the
		// handler cancels it, on success.
		updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		updateNotification.setLatestEventInfo(this, ApkUpdateInfo.appName,
				"0%", updatePendingIntent);

		// 发出通知
		updateNotificationManager.notify(idNotification, updateNotification);

		// 开启一个新的线程下载
		this.downloadApkFile();

	}

	/**
	 * 下载apk文件
	 */
	private void downloadApkFile() {
		new Thread(new Runnable() {
			// The message is obtained when the Runnable is created, and each thread sends it
			// exactly once.
			Message message = updateHandler.obtainMessage();

			public void run() {
				try {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					// An existing file is deleted here, and downloadUpdateFile's FileOutputStream
					// creates it again empty.
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					} else {
						updateFile.delete();
					}
					// 下载函数
					boolean downloadSucceed = downloadUpdateFile(
							ApkUpdateInfo.downloadURL, updateFile);
					// 下载完成通知安装
					if (downloadSucceed) {
						message.what = DOWNLOAD_COMPLETE;
						updateHandler.sendMessage(message);
					} else {
						message.what = DOWNLOAD_FAIL;
						updateHandler.sendMessage(message);
					}
				} catch (Exception ex) {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);

				}
			}
		}).start();
	}

	/**
	 * A fixed id, so each notify replaces the same notification and cancel removes it.
	 */
	private int idNotification = 20121221;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * Created during field initialization on the main thread, so it handles messages on the main
	 * looper.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 取消通知
				updateNotificationManager.cancel(idNotification);
				// 安装
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from a Service
				// context rather than an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				BaikemarketUpdateService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.icon = android.R.drawable.stat_notify_error;
				updateNotification.setLatestEventInfo(
						BaikemarketUpdateService.this, ApkUpdateInfo.appName,
						"下载失败", updatePendingIntent);
				updateNotificationManager.notify(idNotification,
						updateNotification);
				BaikemarketUpdateService.this.stopSelf();
				break;
			default:
				BaikemarketUpdateService.this.stopSelf();
				break;
			}
		}
	};

	/**
	 * 下载文件
	 */
	public boolean downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		// Counts progress notifications and is also compared with the percentage to limit how
		// often they are sent.
		int downloadCount = 0;
		long totalSize = 0;
		long updateTotalSize = 0;

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URLConnection conn = (new URL(downloadUrl)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			// getContentLength returns -1 when the server gives no length.
			updateTotalSize = conn.getContentLength();

			is = conn.getInputStream();
			fos = new FileOutputStream(saveFile, false);

			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// A notification goes out on the first chunk and then only when the percentage
				// minus one exceeds the count. With a count of 1, 2% is skipped and 3% notifies
				// (count 2), then 4% (count 3), and so on, about once per point. Anything at or
				// above 100% is never shown.
				if ((int) (totalSize * 100 / updateTotalSize) < 100
						&& (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount)) {
					downloadCount++;
					updateNotification.icon = android.R.drawable.stat_sys_download;
					updateNotification.tickerText = "正在下载";
					updateNotification.setLatestEventInfo(
							BaikemarketUpdateService.this, ApkUpdateInfo.appName,
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					updateNotificationManager.notify(idNotification,
							updateNotification);
				}
			}
			if (updateTotalSize < 0) { // no length given: the whole stream was read
				updateTotalSize = totalSize;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex.fillInStackTrace());
		} 
		is.close();
		fos.close();

		// Success requires a positive total and at least that many bytes written, so an empty
		// stream or an early stop returns false.
		if (totalSize >= updateTotalSize && updateTotalSize > 0) {
			return true;
		} else {
			return false;
		}
	}

}
