package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vallavex.hdlgdx.R;

/**
 * Loads the image whose URL is the ImageView's tag through FileTool (cache location 1, hours
 * R.string.cache_time_artlist_image) and shows it, unless the view was given another URL meanwhile.
 */
public class ImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
	private ImageView view;
	private Object url;

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		view = views[0];
		url = view.getTag();
		if (!(url instanceof String)) {
			return null;
		}
		Context context = view.getContext();
		return (Bitmap) FileTool.getUpdatedFileCache((String) url, cacheHours(context), cacheLocation(),
				context, 1, 1);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && url.equals(view.getTag())) {
			view.setImageBitmap(bitmap);
		}
	}

	protected int cacheLocation() {
		return 1;
	}

	protected int cacheHoursResource() {
		return R.string.cache_time_artlist_image;
	}

	private int cacheHours(Context context) {
		try {
			return Integer.parseInt(context.getString(cacheHoursResource()));
		} catch (NumberFormatException e) {
			return 24;
		}
	}
}
