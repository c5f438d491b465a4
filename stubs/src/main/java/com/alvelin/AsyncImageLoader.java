// Plain stand-in for com.alvelin.AsyncImageLoader of the AlveLin (AdsMOGO) ad SDK, which the
// repository lacks. It loads no images and never calls back.
package com.alvelin;

import android.graphics.drawable.Drawable;

public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	public Drawable loadDrawable(String url, ImageCallback callback) {
		return null;
	}
}
