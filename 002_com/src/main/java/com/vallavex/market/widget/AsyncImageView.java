package com.vallavex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvivan.market.R;
import com.vallavex.market.image.ImageCache;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.FileUtil;
import com.vallavex.market.util.MyLog;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * An ImageView showing the image at a URL: it shows its defaultSrc until the image, loaded on the
 * application's thread pool and kept in its ImageCache, has arrived. XML attributes: defaultSrc,
 * url, inDensity (the density the downloaded images are made for).
 */
public class AsyncImageView extends ImageView {

	private int mDefaultSrc;
	private int mInDensity;
	private String mUrl;
	private Future<?> mLoading;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView,
				defStyle, 0);
		mDefaultSrc = a.getResourceId(R.styleable.AsyncImageView_defaultSrc, 0);
		mInDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		String url = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		if (url != null) {
			setUrl(url);
		} else if (mDefaultSrc != 0) {
			setImageResource(mDefaultSrc);
		}
	}

	/** Shows the image at url (defaultSrc until it has loaded; a null url shows defaultSrc). */
	public void setUrl(String url) {
		if (mLoading != null) {
			mLoading.cancel(true);
			mLoading = null;
		}
		mUrl = url;
		ImageCache cache = isInEditMode() ? null : BMUtil.getImageCache(getContext());
		Bitmap cached = (url == null || cache == null) ? null : cache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (mDefaultSrc != 0) {
			setImageResource(mDefaultSrc);
		} else {
			setImageDrawable(null);
		}
		if (url == null || cache == null) {
			return;
		}
		mLoading = BMUtil.getExecutor(getContext()).submit(new Loader(url, cache));
	}

	private class Loader implements Runnable {
		private final String url;
		private final ImageCache cache;

		Loader(String url, ImageCache cache) {
			this.url = url;
			this.cache = cache;
		}

		@Override
		public void run() {
			final Bitmap bitmap = load(url);
			if (bitmap == null) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cache.put(url, bitmap);
					if (url.equals(mUrl)) {
						setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap load(String url) {
		try {
			Bitmap bitmap = FileUtil.getBitmapFromUrl(url);
			if (bitmap != null && mInDensity != 0) {
				bitmap.setDensity(mInDensity);
			}
			return bitmap;
		} catch (IOException e) {
			MyLog.d("image " + url + ": " + e);
			return null;
		}
	}
}
