package com.vallavex.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.selvivan.market.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The market's files: one folder per installed book (loading.png, icon.png) under the app root,
 * the installed-books file, downloaded images and apks.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";
	private static final String LOADING_IMAGE = "loading.png";
	private static final String ICON_IMAGE = "icon.png";
	/** Folder on external storage for downloaded apks (the installer must be able to read them). */
	private static final String APK_DIR = "download";

	/** The whole file as text; null when it cannot be read. */
	public static String readStringFromFile(File file, String charset) {
		try {
			return new String(HttpUtil.readStream(new FileInputStream(file)), charset);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + file, e);
			return null;
		}
	}

	public static void writeStringToFile(File file, String data, String charset)
			throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes(charset));
		} finally {
			out.close();
		}
	}

	/** The folder of the book (created if missing); null when it cannot be created. */
	public static File createBaikeAppDir(Context context, int baikeId) {
		File dir = getBaikeDir(context, baikeId);
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}

	/** Downloads the image at url and saves it as a PNG file. */
	public static boolean saveRemoteBitmapToFile(String url, File file) {
		try {
			return saveBitmapToFile(getBitmapFromUrl(url), file);
		} catch (IOException e) {
			Log.e(TAG, "cannot load " + url, e);
			return false;
		}
	}

	/** Saves bitmap as a PNG file; false for a null bitmap or a failed write. */
	public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return false;
		}
	}

	/** Deletes the book's folder with its files; true when it is gone. */
	public static boolean rmBaikeDir(Context context, int baikeId) {
		return delete(getBaikeDir(context, baikeId));
	}

	/** The installed-books file (it may not exist yet). */
	public static File getInstalledBookFile(Context context) {
		return new File(context.getFilesDir(), context.getString(R.string.file_installedBooks));
	}

	/** The book's loading image, or null. */
	public static Bitmap getBaikeLoading(Context context, int baikeId) {
		return decode(new File(getBaikeDir(context, baikeId), LOADING_IMAGE));
	}

	/** The book's shelf icon, or null. */
	public static Bitmap getBaikeIcon(Context context, int baikeId) {
		return decode(new File(getBaikeDir(context, baikeId), ICON_IMAGE));
	}

	/**
	 * Downloads the apk at url into the download folder of external storage; null when the
	 * storage is not mounted or the download fails.
	 */
	public static File saveRemoteAPKToLocal(Context context, String url) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), APK_DIR);
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "download.apk";
		}
		File apk = new File(dir, name);
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			InputStream in = HttpUtil.openStream(url);
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} catch (IOException e) {
			Log.e(TAG, "cannot download " + url, e);
			apk.delete();
			return null;
		}
	}

	/** The image at url; null when its bytes are not an image. */
	public static Bitmap getBitmapFromUrl(String url) throws IOException {
		byte[] data = HttpUtil.readStream(HttpUtil.openStream(url));
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The image in file, or null when there is none. */
	private static Bitmap decode(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			byte[] data = HttpUtil.readStream(new FileInputStream(file));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + file, e);
			return null;
		}
	}

	private static File getBaikeDir(Context context, int baikeId) {
		File root = new File(context.getFilesDir(), context.getString(R.string.file_appRoot));
		return new File(root, Integer.toString(baikeId));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
