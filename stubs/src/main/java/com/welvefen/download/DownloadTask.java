// Plain stand-in for com.welvefen.download.DownloadTask of the Welvefen ad SDK's download service,
// which the repository lacks. It downloads nothing.
package com.welvefen.download;

import android.content.Context;
import android.os.Handler;

import com.welvefen.adlib_android.AdCache;

import java.io.File;

public class DownloadTask extends Thread {

	public DownloadTask(Context context, DownloadInfo info, Handler handler, AdCache cache) {
	}

	public File getFile() {
		return null;
	}
}
