// Plain stand-in for com.welvefen.download.StorageUtils of the Welvefen ad SDK's download service,
// which the repository lacks. It offers no download directory: the literal "" means "no storage"
// to its caller, which compares it by reference.
package com.welvefen.download;

import android.content.Context;

public class StorageUtils {

	public static String getDownloadDir(Context context) {
		return "";
	}
}
