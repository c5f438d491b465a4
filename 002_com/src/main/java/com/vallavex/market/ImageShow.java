/*
 * Full-screen viewer for one image whose URL comes in the imgURL extra; without that extra the
 * activity finishes at once. The URL is stored as the ImageView's tag, and ArtImageDownloadTask
 * reads it back on a background thread and downloads the bitmap while a progress view shows.
 * Tapping the image or pressing back closes the screen, and a failed download closes it too.
 */
package com.vallavex.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.vallavex.market.util.FileUtil;
import com.selvivan.market.R;

public class ImageShow extends Activity {
	View pb;
	ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_show_img);
		pb = this.findViewById(R.id.art_show_iv_loading_pb);
		iv = (ImageView) this.findViewById(R.id.art_show_iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageShow.this.finish();
			}

		});
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String imgURL = bundle.getString("imgURL");
			if (imgURL != null) {
				this.iv.setTag(imgURL);
				new ArtImageDownloadTask().execute(iv);
				return;
			}
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ArtImageDownloadTask extends
			AsyncTask<ImageView, Void, Bitmap> {
		private ImageView view;

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			// publishProgress makes onProgressUpdate run on the main thread, so the progress view
			// appears before the download starts.
			this.publishProgress();
			ImageView view = params[0];
			Bitmap bmp = null;
			if (view.getTag() != null) {
				String imgURL = (String) view.getTag();
				try {
					bmp = FileUtil.getBitmapFromUrl(imgURL);
				} catch (Exception e) {
					return null;
				}
			}
			// This line is skipped when the download throws, but that path returns null, and
			// onPostExecute then only finishes.
			this.view = view;
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pb.setVisibility(View.GONE);
			if (result != null) {
				view.setImageBitmap(result);
				iv.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			view = null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			pb.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}

	}
}
