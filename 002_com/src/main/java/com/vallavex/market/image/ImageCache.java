package com.vallavex.market.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.vallavex.market.util.BMUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 软引用缓存
 * 
 *
 */
public class ImageCache {

	/**
	 * Entries hold bitmaps only softly, so the collector may reclaim them under memory pressure; a
	 * key present in the map does not guarantee a bitmap is still available.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImageCache(Context context) {
	}

	/**
	 * 获取图片缓存
	 * 
	 * @return
	 */
	public static ImageCache from(Context context) {
		return BMUtil.getImageCache(context);
	}

	/**
	 * 根据key获取缓存
	 * 
	 * @param key
	 * @return the Bitmap is exists, or null.
	 */
	public Bitmap get(String key) {
		final SoftReference<Bitmap> ref = mSoftCache.get(key);

		// if the reference existed, attempt to retrieve a value from it.
		// if the value exists return it immediately. if the value is null, then
		// remove the reference from the cache.
		if (ref != null) {
			final Bitmap bm = ref.get();
			if (bm != null) {
				return bm;
			} else {
				// A cleared reference is dropped here so the map does not keep growing with dead
				// entries; the caller then sees null, the same as a miss.
				mSoftCache.remove(key);
			}
		}
		return null;
	}

	/**
	 * 放入key-value缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void put(String key, Bitmap bitmap) {
		// A later put with the same key replaces the earlier reference.
		mSoftCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 清理缓存
	 */
	public void flush() {
		mSoftCache.clear();
	}

}
