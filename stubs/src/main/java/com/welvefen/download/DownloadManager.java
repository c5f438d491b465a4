// Plain stand-in for com.welvefen.download.DownloadManager of the Welvefen ad SDK's download
// service, which the repository lacks. It finds and runs no downloads.
package com.welvefen.download;

import android.content.Context;

import com.welvefen.adlib_android.AdCache;

public class DownloadManager {

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance(Context context,
			DownloadScanListener listener, AdCache cache, String downloadPath) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void scan() {
	}

	public void stopDownload(String url) {
	}

	public void updateCompleted() {
	}

	public void finishDownload(String url) {
	}

	public void setDownloader(String url, DownloadTask task) {
	}

	public void setStorage(boolean available, String downloadPath) {
	}

	public DownloadInfo getDownloadInfo(String url) {
		return null;
	}
}
