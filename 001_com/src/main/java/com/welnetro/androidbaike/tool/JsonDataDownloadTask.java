package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Reads a JSON text through FileTool off the calling thread; callers wait with get(). Parameters:
 * Context (an Activity for network access), String url, Integer cache hours, Integer cache
 * location[, Integer isReadCache, default 1 = a fresh cached copy may be used].
 */
public class JsonDataDownloadTask extends AsyncTask<Object, Void, String> {

	@Override
	protected String doInBackground(Object... params) {
		Context context = (Context) params[0];
		String url = (String) params[1];
		int cacheHours = (Integer) params[2];
		int cacheLocation = (Integer) params[3];
		int isReadCache = params.length > 4 ? (Integer) params[4] : 1;
		return (String) FileTool.getUpdatedFileCache(url, cacheHours, cacheLocation, context, 0, isReadCache);
	}
}
