/*
 * Declares one hook that takes a bitmap and returns a processed bitmap.
 */
package com.vallavex.market.image;

import android.graphics.Bitmap;

/**
 * 图片处理
 * 
 *
 */
public interface ImageProcessor {

	public Bitmap processImage(Bitmap bitmap);
}
