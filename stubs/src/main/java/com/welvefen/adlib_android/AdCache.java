// Plain stand-in for com.welvefen.adlib_android.AdCache, the image and download cache of the
// Welvefen adlib ad SDK, which the repository lacks. It keeps data in memory only and loads no
// ad images.
package com.welvefen.adlib_android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdCache {

	private static AdCache instance;

	private final Map<String, byte[]> data = new HashMap<String, byte[]>();

	public static synchronized AdCache getInstance(Context context, Object unused) {
		if (instance == null) {
			instance = new AdCache();
		}
		return instance;
	}

	/** Loads nothing; the owner is an AdMeta. */
	public void loadImage(Object owner, String url) {
	}

	public synchronized boolean contains(String url) {
		return data.containsKey(url);
	}

	public synchronized byte[] get(String url) {
		return data.get(url);
	}

	public synchronized void put(String url, byte[] bytes) {
		data.put(url, bytes);
	}

	public void markStarted(String url) {
	}

	public void markDownloaded(String url) {
	}

	public void markFailed(String url) {
	}

	/** Nothing is kept for download. */
	public boolean isEmpty() {
		return true;
	}
}
