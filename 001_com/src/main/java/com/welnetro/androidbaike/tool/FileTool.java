package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.vallavex.hdlgdx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The response and image cache every screen reads through, keyed by the full URL.
 * <ul>
 * <li>fileType 0: the JSON text (a String; from the network also CommonTool's
 * "NETWORK_ERROR"/"NETWORK_NOT_CONNECT", which are never cached); fileType 1: a Bitmap (null on
 * failure).</li>
 * <li>cacheLocation 1: the SD card (R.string.appSDDataRootDir, images under
 * R.string.appSDDataImageCacheDir), because those files are handed to other apps as file://; any
 * other location (0, and the -1 one caller passes): the app's own cache directory. Without a
 * mounted SD card location 1 falls back to the app's own cache directory.</li>
 * <li>isReadCache 1: a cached copy younger than cacheHours is used; 0: the network is always
 * asked. A null URL has no cache.</li>
 * </ul>
 * The network is reached through CommonTool (the context must be an Activity).
 */
public class FileTool {

	/**
	 * True when a usable cached copy of url exists: isReadCache is 1 and the file is younger than
	 * cacheHours.
	 */
	public static boolean checkFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int fileType, int isReadCache) {
		if (url == null || isReadCache != 1) {
			return false;
		}
		File file = getCacheFilePathName(url, cacheLocation, context, fileType, null);
		return file.isFile() && System.currentTimeMillis() - file.lastModified() < cacheHours * 3600000L;
	}

	/**
	 * The cached copy when checkFileCache allows it, else the network's answer, which is then
	 * cached when it is real data.
	 */
	public static Object getUpdatedFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int fileType, int isReadCache) {
		if (url == null) {
			return null;
		}
		File file = getCacheFilePathName(url, cacheLocation, context, fileType, null);
		if (checkFileCache(url, cacheHours, cacheLocation, context, fileType, isReadCache)) {
			Object cached = read(file, fileType);
			if (cached != null) {
				return cached;
			}
		}
		if (!(context instanceof Activity)) {
			return fileType == 1 ? null : CommonTool.NETWORK_ERROR_TIP;
		}
		Activity activity = (Activity) context;
		if (fileType == 1) {
			Bitmap bitmap = CommonTool.getBitmapFromUrl(url, activity);
			if (bitmap != null) {
				write(file, bitmap);
			}
			return bitmap;
		}
		String text = CommonTool.getDataFromUrl(url, activity);
		if (text != null && CommonTool.judgeNetworkError(text) == null) {
			write(file, text);
		}
		return text;
	}

	/**
	 * The cache file of url (it may not exist yet). fileName names the file; null = derived from
	 * the URL.
	 */
	public static File getCacheFilePathName(String url, int cacheLocation, Context context, int fileType,
			String fileName) {
		File dir;
		if (cacheLocation == 1 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), context.getString(
					fileType == 1 ? R.string.appSDDataImageCacheDir : R.string.appSDDataRootDir));
		} else {
			dir = context.getCacheDir();
		}
		return new File(dir, fileName != null ? fileName : CommonTool.getMD5Str(url));
	}

	private static Object read(File file, int fileType) {
		if (fileType == 1) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			return new String(CommonTool.readStream(new FileInputStream(file)), "UTF-8");
		} catch (Exception e) {
			Log.e(FileTool.class.getName(), e.getMessage(), e);
			return null;
		}
	}

	/** Writes to a temporary file first, so a reader on another thread never sees half a file. */
	private static void write(File file, Object content) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(tmp);
			try {
				if (content instanceof Bitmap) {
					((Bitmap) content).compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					out.write(((String) content).getBytes("UTF-8"));
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			Log.e(FileTool.class.getName(), e.getMessage(), e);
			tmp.delete();
		}
	}
}
