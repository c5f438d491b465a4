/*
 * Shows one image full screen from an "imgURL" extra. onCreate tags the ImageView with the URL and
 * starts ArtImageDownloadTask, which loads the bitmap through FileTool's cache in the background
 * while the spinner shows, then displays it or closes with a toast. Tapping the image or pressing
 * back closes the screen.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;

public class ImageShow extends Activity{

	ImageView iv;
	View pb;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
		setContentView(R.layout.art_show_img);
		
		pb = findViewById(R.id.art_show_iv_loading_pb);
	    iv = (ImageView)findViewById(R.id.art_show_iv);	    

	    iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle=this.getIntent().getExtras(); 
		if(bundle != null){
			String imgURL =  bundle.getString("imgURL");
			
			if(imgURL != null){
				// The tag carries the URL into the background task.
				iv.setTag(imgURL);
			    new ArtImageDownloadTask().execute(iv);
			}else{
				CommonTool.showToastTip(this, "读取图片出错,请稍候再试!");
				this.finish();
			}
		}else{
			CommonTool.showToastTip(this, "读取图片出错,请稍候再试!");
			this.finish();
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class ArtImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView view;

		protected Bitmap doInBackground(ImageView... views) {
			// Called with no values, it still makes onProgressUpdate swap the image for the
			// spinner on the UI thread.
			publishProgress();
			Bitmap bmp = null;

			ImageView view = views[0];
			if (view.getTag() != null) {
				String imgURL = (String) view.getTag();

				try {
					// 30 days in hours, kept when the cache_time_image_big resource is not an
					// integer.
					int cacheArtImageBigHours = 24*30;
					try{
						cacheArtImageBigHours =	Integer.parseInt(view.getContext().getString(R.string.cache_time_image_big));
					}catch(NumberFormatException nfe){
						// keep the default cache time
					}
					
					bmp = (Bitmap) FileTool.getUpdatedFileCache(imgURL,
							cacheArtImageBigHours, 1,
							view.getContext(), 1, 1);
				} catch (Exception e) {
					// Any failure returns null before this.view is set; onPostExecute then takes
					// the null branch, which never touches view.
					return bmp;
				}	
			}

			this.view = view;
			return bmp;

		}


		protected void onPostExecute(Bitmap result) {
			
			pb.setVisibility(View.GONE);
			
			if (result != null) {
				view.setImageBitmap(result);
				iv.setVisibility(View.VISIBLE);
			} else {
				CommonTool.showToastTip(ImageShow.this, "读取图片出错,请稍候再试!");
				finish();
			}
			
			// The reference is cleared so the task does not keep holding the view.
			view = null;
		}
		
		protected void onProgressUpdate(Void... values){
			pb.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}
	}
}
