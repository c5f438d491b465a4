package com.welnetro.androidbaike.tool;

import com.vallavex.hdlgdx.R;

/**
 * ImageDownloadTask for the index creator image (and the ad image): cached in the app's own
 * storage (location 0), hours R.string.cache_time_index_baike_creator_image.
 */
public class ImageDownload2RomCacheTask extends ImageDownloadTask {

	@Override
	protected int cacheLocation() {
		return 0;
	}

	@Override
	protected int cacheHoursResource() {
		return R.string.cache_time_index_baike_creator_image;
	}
}
