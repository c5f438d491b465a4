/*
 * Caches strings as files in the app's cache directory, each named by the MD5 of its cache name,
 * so any key maps to a fixed-length file name. Writing and then reading with the same key returns
 * the same text, since both sides use UTF-8.
 */
package com.vallavex.market.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 缓存通用工具类
 * 
 */
public class CacheUtil {
	private static final String TAG = "CacheUtil";
	/**
	 * 
	 * 读取缓存
	 * 
	 * @param context
	 * @param cacheName
	 * @return
	 * 
	 */
	public static String readCache(Context context, String cacheName){
		String md5Name = MD5Util.md5(cacheName);
		File cacheDir = context.getCacheDir();
		File cacheFile =new File(cacheDir, md5Name);
		// A missing file gives null, which callers can tell apart from a cached empty string.
		if(cacheFile.exists()){
			return FileUtil.readStringFromFile(cacheFile, "UTF-8");
		}
		return null;
	}
	
	/**
	 * 向缓存写数据
	 * 
	 * @param context
	 * @param cacheName
	 * @param cacheData
	 * 
	 */
	public static void writeToCache(Context context, String cacheName, String cacheData){
		String md5Name = MD5Util.md5(cacheName);
		File cacheDir = context.getCacheDir();
		File cacheFile =new File(cacheDir, md5Name);
		//删除原始的数据
		if(cacheFile.exists()){
			// The old file is removed before writing so no earlier content remains; an IOException
			// from createNewFile is logged and nothing is written.
			cacheFile.delete();
		}
		try {
			cacheFile.createNewFile();
			FileUtil.writeStringToFile(cacheFile, cacheData, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
	}
}
