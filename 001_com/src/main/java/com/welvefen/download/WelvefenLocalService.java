/*
 * Coordinates downloads from one shared instance: a DownloadManager decides what to fetch, an
 * AdCache keeps per-URL records, and DownloadTask threads do the work while the status bar shows
 * progress, pending and install notifications. The constructor sets up services and a timer, then
 * calls onStart. Every timer tick and every task report arrives as a Message on the handler, so
 * scans and notification changes run on the thread that created the instance. notificationIds
 * links each URL to its notification id. startDownloader must fill it before progress, finish or
 * failure messages for that URL arrive.
 */
package com.welvefen.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvefen.adlib_android.AdActivity;
import com.welvefen.adlib_android.AdCache;
import com.welvefen.adlib_android.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WelvefenLocalService implements DownloadScanListener {

	/**
	 * Both tables are filled once in the static block. The code below picks entries by position,
	 * so their order matters.
	 */
	private static final String[] STRINGS;
	private static final String[] HANDLER_STRINGS;

	static {
		STRINGS = decodeAll(new String[] { "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "" }, new int[] { 56, 98, 86, 29,
				83 });
		HANDLER_STRINGS = decodeAll(new String[] { "", "" }, new int[] {
				105, 116, 6, 80, 14 });
	}

	// Each character is XOR-ed with the key, cycling through the key
	private static String[] decodeAll(String[] encoded, int[] key) {
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				// The key repeats along the string: with a five-entry key, position 7 uses key[2].
				chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	private PendingIntent pendingIntent = null;
	Notification notification;
	NotificationManager notificationManager;
	private final int notifyInstallId = 10000;
	private final int notifyPreDownloadId = 11000;
	DownloadTask downloader;
	private AdCache downloadDb = null;
	/**
	 * Lookups unbox the stored Integer, so every URL reaching downLoadOver, downloadFailed or
	 * updateNotification must have been put here by startDownloader.
	 */
	private HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();
	/**
	 * Holds ids of finished downloads, which showNeedInstall cancels in one pass. Nothing in this
	 * class removes entries.
	 */
	private ArrayList<Integer> completedIds = new ArrayList<Integer>();
	/**
	 * Incremented before each use, so the first download gets id 2 and the next one 3.
	 */
	private int notificationCounter = 1;
	DownloadManager downloadManager = null;
	public String downloadPath = "";

	private static WelvefenLocalService instance = null;

	private Context context = null;

	/**
	 * Only the Context from the first call is kept; later arguments are ignored.
	 */
	public static WelvefenLocalService getInstance(Context context) {
		if (instance == null) {
			instance = new WelvefenLocalService(context);
		}
		return instance;
	}

	private WelvefenLocalService(Context context) {
		this.context = context;
		// initialize must come first, because onStart uses downloadDb, downloadManager and
		// notificationManager.
		initialize();
		onStart();
	}

	@Override
	public void checkSD() {
		downloadPath = StorageUtils.getDownloadDir(context);
	}

	private void initialize() {
		try {
			downloadDb = AdCache.getInstance(context, null);
			// downloadPath is still empty here; onStart hands over the real directory through
			// setStorage.
			downloadManager = DownloadManager.getInstance(context, this,
					downloadDb, downloadPath);
			notificationManager = (NotificationManager) context
					.getSystemService(STRINGS[0]);
			Timer t = new Timer();
			// The first tick comes after 1 s and then every 20 s. Each tick posts code 110, so the
			// scan runs on the handler's thread and not on the timer thread.
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 110;
					handler.sendMessage(msg);
				}

			}, 1000, 20000);
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	/**
	 * Sends the same code as a timer tick, so a scan follows right away.
	 */
	final void postRefresh() {
		Message msg = new Message();
		msg.what = 110;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {

		Bundle bundle = null;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				downloadManager.scan();
				break;
			case 1110001:
				bundle = msg.getData();
				// HANDLER_STRINGS[1] keys the URL and HANDLER_STRINGS[0] the percent in every
				// bundle.
				onDownloadPercent(bundle.getString(HANDLER_STRINGS[1]),
						bundle.getInt(HANDLER_STRINGS[0]));
				break;
			case 1110002:
				bundle = msg.getData();
				downLoadOver(bundle.getString(HANDLER_STRINGS[1]));
				break;
			case 1110003:
				bundle = msg.getData();
				downloadFailed(bundle.getString(HANDLER_STRINGS[1]));
				break;
			case 1110004:
				bundle = msg.getData();
				onDownloadStopped(bundle.getString(HANDLER_STRINGS[1]));
				break;
			}
		}
	};

	private void onDownloadStopped(String url) {
		Toast.makeText(context, STRINGS[3], Toast.LENGTH_LONG).show();
		downloadManager.stopDownload(url);
		// Cancels the notification only when an id was recorded for this URL.
		if (notificationIds.containsKey(url)) {
			notificationManager.cancel(notificationIds.get(url));
		}
	}

	public void downLoadOver(String url) {
		// The record is marked and the id moved to completedIds before the manager is told. That
		// progress notification is cleared later by showNeedInstall.
		downloadDb.markDownloaded(url);
		int notifyId = notificationIds.get(url);
		completedIds.add(notifyId);
		downloadManager.updateCompleted();
		downloadManager.finishDownload(url);
	}

	public void downloadFailed(String url) {
		downloadDb.markFailed(url);
		AdLog.debug(STRINGS[4]);
		// Clears the manager's task for this URL before removing its notification.
		downloadManager.setDownloader(url, null);
		int id = notificationIds.get(url);
		notificationManager.cancel(id);
	}

	public void onDownloadPercent(String url, int percent) {
		updateNotification(url, percent);
	}

	public void onStart() {
		// Looks up the directory only while no path is set, and passes it to the manager only when
		// one was found.
		if (downloadPath == "") {
			downloadPath = StorageUtils.getDownloadDir(context);
			if (downloadPath != "") {
				downloadManager.setStorage(true, downloadPath);
			}
		}
		AdLog.debug(STRINGS[5]);
		// Shows the pending notification when the cache holds records, otherwise cancels it. Then
		// it asks for an immediate scan.
		showPreDownload(!downloadDb.isEmpty());
		postRefresh();
	}

	@Override
	public void startDownloader(DownloadInfo downloadInfo) {
		// Nothing starts without a download directory.
		if (downloadPath != "") {
			downloadDb.markStarted(downloadInfo.url);
			downloadInfo.downloadPath = downloadPath;
			downloader = new DownloadTask(context, downloadInfo, handler,
					downloadDb);
			notificationCounter++;
			notificationIds.put(downloadInfo.url, notificationCounter);
			// The id has to be in notificationIds before updateNotification reads it; the bar
			// starts at 0 percent.
			updateNotification(downloadInfo.url, 0);
			downloadManager.setDownloader(downloadInfo.url, downloader);
			// The task is registered and its file recorded before the thread starts.
			downloadInfo.file = downloader.getFile();
			downloader.start();
		}

	}

	@Override
	public void showNeedInstall(int needReInstall) {
		AdLog.debug(STRINGS[6] + needReInstall);
		// Every completed download's notification is cleared on each call, whatever the count.
		for (int notificationId : completedIds) {
			notificationManager.cancel(notificationId);
		}
		// Zero means nothing waits to be installed, so the fixed-id notification goes away. For 3
		// the text becomes STRINGS[12] + "3" + STRINGS[10], and posting again under id 10000
		// replaces the old one.
		if (needReInstall == 0) {
			notificationManager.cancel(notifyInstallId);
		} else {
			Intent i = new Intent(context, AdActivity.class);
			i.putExtra(STRINGS[9], true);
			i.putExtra(STRINGS[13], true);
			i.putExtra(STRINGS[8], false);
			i.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// With FLAG_UPDATE_CURRENT, a matching existing PendingIntent stays but takes on this
			// Intent's extras.
			pendingIntent = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			int icon = android.R.drawable.stat_sys_download;
			String tickerText = STRINGS[11];
			long when = System.currentTimeMillis();
			notification = new Notification(icon, tickerText, when);
			String contentTitle = STRINGS[7];
			String contentText = STRINGS[12] + needReInstall + STRINGS[10];
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pendingIntent);
			notificationManager.notify(notifyInstallId, notification);
		}
	}

	@Override
	public void showPreDownload(boolean need) {

		Intent i = new Intent();

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = android.R.drawable.stat_sys_download;
		String tickerText = STRINGS[2];
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		String contentTitle = STRINGS[1];
		String contentText = STRINGS[2];
		notification.setLatestEventInfo(context, contentTitle, contentText,
				pendingIntent);

		// The notification is built either way but posted only when need is true.
		if (need) {
			notificationManager.notify(notifyPreDownloadId, notification);
		} else {
			notificationManager.cancel(notifyPreDownloadId);
		}

	}

	public void updateNotification(String url, int percent) {
		int id = notificationIds.get(url);
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(url);
		// If the manager no longer knows the URL, the notification is cancelled instead of
		// refreshed.
		if (downloadInfo == null) {
			notificationManager.cancel(id);
		} else {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pendingIntent = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			int icon = android.R.drawable.stat_sys_download;
			String tickerText = downloadInfo.name + STRINGS[15];
			long when = System.currentTimeMillis();
			notification = new Notification(icon, tickerText, when);
			String contentTitle = STRINGS[1];
			// For percent 45 the text is the name, STRINGS[14], then "45". Posting under the same
			// id replaces the previous progress notification.
			String contentText = downloadInfo.name + STRINGS[14]
					+ Integer.valueOf(percent).toString() + "";
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pendingIntent);
			notificationManager.notify(id, notification);
		}
	}

}
