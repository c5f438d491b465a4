package com.vallavex.market;

import android.app.Application;

import com.vallavex.market.image.ImageCache;
import com.vallavex.market.model.BaikeApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The market's application: holds the bookshelf list, the image cache, the thread pool that loads
 * images, and the identity of the logged-in user.
 */
public class BaikeMarketApplication extends Application {

	/** Threads that download images for AsyncImageView. */
	private static final int IMAGE_THREADS = 3;

	/** The installed books; callers change this one list in place. */
	private final List<BaikeApp> mInstalledBooks = new ArrayList<BaikeApp>();
	private ImageCache mImageCache;
	private ExecutorService mExecutor;
	private String mUserIden;

	@Override
	public void onCreate() {
		super.onCreate();
		mImageCache = new ImageCache(this);
		mExecutor = Executors.newFixedThreadPool(IMAGE_THREADS);
	}

	public List<BaikeApp> getInstalledBooks() {
		return mInstalledBooks;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public ExecutorService getExecutor() {
		return mExecutor;
	}

	public void setUserIden(String userIden) {
		mUserIden = userIden;
	}
}
