/*
 * Background task that loads the ad feed through FileTool's file cache and picks the entry for
 * this app's baike id. On the UI thread it then points an ImageView at that entry's image and
 * makes taps open the entry's forward URL. Parameters are passed by position as activity, cache
 * hours, cache location and ImageView, and no result is returned.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.Ad;
import com.mobclick.android.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSetTask extends AsyncTask<Object, Void, Void> {
	@Override
	protected Void doInBackground(Object... params) {
		final Activity activity = (Activity) params[0];
		int cacheHours = (Integer) params[1];
		int cacheLocation = (Integer) params[2];
		ImageView iv = (ImageView) params[3];
		final Ad ad;

		// Fetching and parsing run off the main thread. The NETWORK_ERROR and NETWORK_NOT_CONNECT
		// markers end the task without touching the view.
		String jsonDataAd = (String) FileTool.getUpdatedFileCache(activity.getString(R.string.adImageUrl), cacheHours,
				cacheLocation, activity, 0, 1);
		if (jsonDataAd == null|| TextUtils.equals(jsonDataAd, "NETWORK_ERROR")) {
			return null;
		}
		
		if (TextUtils.equals(jsonDataAd, "NETWORK_NOT_CONNECT")) {
			return null;
		}

		String baikeId = activity.getString(R.string.app_baike_id);

		JSONArray adArray = null;
		try {
			JSONObject adDataobject = new JSONObject(jsonDataAd);
			if (adDataobject != null) {
				adArray = adDataobject.getJSONArray("value");
			} else {
				return null;
			}

			if (adArray == null) {
				return null;
			}

			int n = adArray.length();
			// The Ad is created before the search, so it exists even when no entry matches; in
			// that case nothing is set on it.
			ad = new Ad();
			for (int i = 0; i < n; i++) {
				JSONObject jobjectSingle = adArray.getJSONObject(i);
				if (jobjectSingle != null) {
					if (jobjectSingle.getString("baikeid").equals(baikeId)) {
						final String adShowUrl = jobjectSingle.getString("forward_url");

						ad.setAd_url(adShowUrl);

						// Density 3 selects the hdpi image, and every other value falls back to
						// the mdpi one.
						int curDensity = CommonTool.getDensity(activity);
						if (curDensity == 3) {
							String imageSrc = jobjectSingle.getString("image_url_hdpi");
							ad.setAd_imge_url(imageSrc);
						} else if (curDensity == 2) {
							String imageSrc = jobjectSingle.getString("image_url_mdpi");
							ad.setAd_imge_url(imageSrc);
						} else {
							String imageSrc = jobjectSingle.getString("image_url_mdpi");
							ad.setAd_imge_url(imageSrc);
							
						}
						break;
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key ends the task with no visible change.
			return null;
		}

		if (ad.getAd_imge_url() != null) {
			// The views are set up on the main thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ImageDownload2RomCacheTask id2rct = new ImageDownload2RomCacheTask();
					// The tag carries the image URL for ImageDownload2RomCacheTask, which is
					// started with this view.
					iv.setTag(ad.getAd_imge_url());
					iv.setDrawingCacheEnabled(true);
					id2rct.execute(iv);
					iv.setOnClickListener(new View.OnClickListener() {

				
						public void onClick(View v) {
							boolean connect = CommonTool.checkNetWorkStatus(activity);

							if (connect) {
								// forward_url is read before any image key, so any entry that
								// reached the image step also has its URL set.
								Uri uri = Uri.parse(ad.getAd_url());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								activity.startActivity(intent);
								MobclickAgent.onEvent(activity, "ad_top_click");
							}
						}
					});
				}
			});
		}

		return null;
	}

	protected void onPostExecute(String result) {
	}
}
