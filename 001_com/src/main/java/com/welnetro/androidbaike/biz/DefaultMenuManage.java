/*
 * Supplies the default article-page frame layout and its ad banner. findViews looks up the banner,
 * and createEvent makes a tap send an ACTION_VIEW intent for the ad's forward URL and log an
 * analytics event. restoreAdImage fills the banner from a JSON feed and needs findViews to have
 * run first. The parsed feed is kept in a static field, so downloads are retried until one parse
 * succeeds, and the result is then reused by every instance. The nested custom-method class
 * finishes the activity on Back.
 */
package com.welnetro.androidbaike.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.support.AbstractArticleMenuCustomMethod;
import com.welnetro.androidbaike.support.AbstractArticleMenuResource;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.JsonDataDownloadTask;
import com.mobclick.android.MobclickAgent;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMenuManage extends AbstractArticleMenuResource {
	/** ad show url */
	private String adShowUrl;
	/** 广告栏图 */
	private AlveLinLayout adsButton;
	/** 广告栏json data */
	public static JSONObject adDataobject = null;

	public DefaultMenuManage() {
		super();
		// Installs the handler object that AbstractArticleMenu.doCustomMethod searches by
		// reflection.
		this.customMethod = new DefaultMenuManageCustomMethod();
	}

	@Override
	protected void createEvent(final Context context) {
		final Activity activity = (Activity) context;
		adsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean connect = CommonTool.checkNetWorkStatus(context);

				// adShowUrl is only set once restoreAdImage finds a matching entry; until then a
				// tap opens nothing.
				if (connect && adShowUrl != null) {
					Uri uri = Uri.parse(adShowUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					MobclickAgent.onEvent(context, "ad_top_click");
				}
			}
		});
	}

	@Override
	protected int getChildView() {
		return R.id.abstract_custom;
	}

	@Override
	protected int getLayout() {
		return R.layout.art_abstract_main;
	}

	@Override
	protected void findViews(Context context) {
		Activity activity = (Activity) context;
		adsButton = (AlveLinLayout) activity.findViewById(R.id.alvelin_layout);
		// If the layout has no banner view, adsButton stays null, and both createEvent and
		// restoreAdImage dereference it.
		if (adsButton == null) {
			return;
		}
	}

	public void restoreAdImage() {
		String adUrl = adsButton.getContext()
				.getString(R.string.adImageUrl);
		String baikeId = adsButton.getContext()
				.getString(R.string.app_baike_id);

		try {
			JSONArray adArray = null;
			String imageSrc = null;
			if (adDataobject == null) {
				// The cache lifetime comes from a string resource: "12" gives 12, and a value that
				// is not a whole number, such as "abc", falls back to 24.
				int cache = 24;
				try {
					cache = Integer.parseInt(adsButton.getContext().getString(
							R.string.cache_time_ad));
				} catch (NumberFormatException e) {
					cache = 24;
				}
				JsonDataDownloadTask jddt = new JsonDataDownloadTask();
				jddt.execute(adsButton.getContext(), adUrl, cache, 0, 1);
				String jsonDataAd = null;
				try {
					// get() blocks the calling thread until the download finishes. An interrupt or
					// a task failure leaves jsonDataAd null, so nothing is cached.
					jsonDataAd = jddt.get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
				// The NETWORK_ERROR marker is never parsed or cached, so the next call downloads
				// again.
				if (jsonDataAd != null
						&& !TextUtils.equals(jsonDataAd, "NETWORK_ERROR")) {
					adDataobject = new JSONObject(jsonDataAd);
				}
			}
			if (adDataobject != null) {
				adArray = adDataobject.getJSONArray("value");
			}
			if (adArray != null) {
				int n = adArray.length();
				for (int i = 0; i < n; i++) {
					JSONObject jobjectSingle = adArray.getJSONObject(i);
					if (jobjectSingle != null) {
						// Only the first entry whose baikeid equals this app's id is used. A
						// missing key makes getString throw JSONException, which ends the whole
						// search.
						if (jobjectSingle.getString("baikeid").equals(baikeId)) {
							int curDensity = CommonTool
									.getDensity((Activity) adsButton
											.getContext());
							if (curDensity == 3) {
								imageSrc = jobjectSingle
										.getString("image_url_hdpi");
								adsButton.setMaxHeight(80);
								adsButton.setMinimumHeight(80);
							} else if (curDensity == 2) {
								imageSrc = jobjectSingle
										.getString("image_url_mdpi");
								adsButton.setMaxHeight(50);
								adsButton.setMinimumHeight(50);
							} else {
								imageSrc = jobjectSingle
										.getString("image_url_mdpi");
								adsButton.setMaxHeight(20);
								adsButton.setMinimumHeight(20);
							}
							adShowUrl = jobjectSingle.getString("forward_url");
							break;
						}
					}
				}
			}
			if (imageSrc != null && !"".equals(imageSrc.trim())) {
				// Only the image URL is stored, in the view's tag, and nothing in this method
				// downloads the image.
				adsButton.setTag(imageSrc);
				adsButton.setDrawingCacheEnabled(true);
			}
		} catch (JSONException e) {
			// On a JSON error the banner keeps whatever state it had before this call.
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	private class DefaultMenuManageCustomMethod extends
			AbstractArticleMenuCustomMethod {

		/**
		 * Invoked reflectively by AbstractArticleMenu.doCustomMethod, which matches the method by
		 * name and passes the activity, key code and event.
		 */
		public void onKeyDown(Activity activity, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK)// 点击返回要回到widget页或者退出
			{
				activity.finish();
			}
		}
	}
}
