/*
 * Shows a loading screen for one book with that book's stored loading image, then opens
 * BaikeCatActivity for the same book. When the network is reachable, an AsyncTask fetches the
 * book's info, and the UI thread parses it into creator, source-domain and expert lines. With no
 * network or a failed fetch, the labels keep their layout values. Every path ends in startContent,
 * which waits three seconds before switching screens. A back press during that wait sets
 * isCanceled, so the delayed switch does nothing. The book id and fetched info are also copied
 * into AppsUtil statics.
 */
package com.vallavex.market;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.FileUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.widget.AsyncImageView;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading screen that holds the book id and name from its extras, and the raw JSON text of the
 * fetched book info.
 */
public class BaikeLoadingActivity extends Activity {
	private static final String TAG = "BaikeLoadingActivity";
	private AsyncTask<Void, Void, Void> loadingBaikeTask = null;
	private int mBaikeID;
	private String mBaikeName = null;
	private String mBaikeInfo = null;
	/**
	 * Set by a back press and read by the delayed runnable in startContent, so leaving early stops
	 * the next screen from opening.
	 */
	private boolean isCanceled = false;

	public static final String TAG_BAIKEID = "baike_id";
	public static final String TAG_BAIKENAME = "baike_name";

	public static final String TAG_BAIKEPOSITION = "baike_position";
	public static final String TAG_BAIKELIST = "baike_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_loading);
		isCanceled = false;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras, mBaikeID stays 0 and mBaikeName stays null; both are still forwarded
			// to the next screen.
			this.mBaikeID = bundle.getInt(TAG_BAIKEID);
			this.mBaikeName = bundle.getString(TAG_BAIKENAME);
			Log.d(TAG, "mBaikeID:" + this.mBaikeID + ";mBaikeName:"
					+ this.mBaikeName);
		}

		ImageView ivIndexBaikeBack = (ImageView) findViewById(R.id.index_baike_icon);
		ivIndexBaikeBack.setImageBitmap(FileUtil.getBaikeLoading(this,
				mBaikeID));

		// The statics are reset before any fetch, so AppsUtil.mBaikeInfo is null until this book's
		// info arrives.
		AppsUtil.mBaikeID = mBaikeID;
		AppsUtil.mBaikeInfo = null;
		boolean hasNet = AppTool.isNetworkReachable(this);
		if (hasNet) {
			// In a fresh instance the field is null, so the task starts once per creation.
			if (loadingBaikeTask == null || loadingBaikeTask.isCancelled()) {
				loadingBaikeTask = new LoadingBaikeTask().execute();
			}
		} else {
			// Offline, the fetch and view setup are skipped, but the three-second wait before the
			// next screen still applies.
			startContent();
		}

	}

	/**
	 * Fetches the book info off the UI thread; onPostExecute then decides between filling the
	 * labels and going straight to the next screen.
	 */
	private class LoadingBaikeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String urlStr = getString(R.string.url_baike_expert);
				Map<String, String> queryParam = new HashMap<String, String>();
				queryParam.put("baike_id", String.valueOf(mBaikeID));

				// Kept for the book's About screen (BaikeAboutActivity) as well.
				AppsUtil.mBaikeInfo = mBaikeInfo = HttpUtil.get(urlStr, queryParam);
			} catch (Exception e) {
				// Any failure leaves mBaikeInfo null, which onPostExecute treats as no data.
				Log.d(TAG, "error:" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so setupViews may touch views directly.
			if (mBaikeInfo != null) {
				setupViews();
			} else {
				startContent();
			}

		}

		protected void onCancelled() {
			if (loadingBaikeTask != null) {
				loadingBaikeTask.cancel(true);
			}
		}

	};

	/**
	 * Parses mBaikeInfo and writes the creator, source-domain and expert lines into the labels,
	 * then schedules the next screen whether or not parsing worked.
	 */
	private void setupViews() {
		JSONObject jsonObject = null;
		try {
			jsonObject = JSONUtil.getJSONObjFromString(mBaikeInfo);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}

		// If the text is not a JSON object, the labels are left unchanged.
		if (jsonObject != null) {
			String baike_creator = null;
			StringBuffer baike_expert = new StringBuffer("");
			String baike_domain = ".vallavex.com";
			String baike_expert_info = "";
			String baike_creator_img = null;
			try {
				// A JSONException at any step skips the remaining fields, and the labels below are
				// filled from whatever defaults remain.
				JSONObject jsonArtIndexTemp = jsonObject.getJSONObject("value");
				JSONObject jsonBaikeCreator = jsonArtIndexTemp
						.getJSONObject("creater");

				baike_creator = jsonBaikeCreator.getString("username");
				// The server's secdomain is prefixed to the fixed suffix to form the host name
				// shown as the source.
				baike_domain = jsonArtIndexTemp.getString("secdomain")
						+ baike_domain;
				baike_creator_img = jsonBaikeCreator.getString("image");

				// A missing expert field, or one holding the text null, leaves baike_expert empty,
				// so the expert label is set to an empty string.
				if (jsonArtIndexTemp.isNull("expert")
						|| TextUtils.equals("null",
								jsonArtIndexTemp.getString("expert"))) {
				} else {
					JSONArray jsonArray = jsonArtIndexTemp
							.getJSONArray("expert");
					if (jsonArray != null) {
						int expertOriCount = jsonArray.length();
						int expertCount = 0;
						// At most nine usernames are shown. For example, 12 experts give the first
						// nine names joined by spaces, followed by 等, while 3 experts give three
						// names and no suffix.
						if (expertOriCount > 9) {
							expertCount = 9;
						} else {
							expertCount = expertOriCount;
						}
						if (expertCount > 0) {
							for (int i = 0; i < expertCount; i++) {
								JSONObject jsonObj = jsonArray
										.getJSONObject(i);
								baike_expert.append(jsonObj.get("username"));
								// A space goes between names only, never after the last one.
								if (i < (expertCount - 1)) {
									baike_expert.append(" ");
								}
							}
							if (expertOriCount > 9) {
								baike_expert.append("等");
							}
						}
					}

				}

			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			TextView tvCreatorInfo = (TextView) findViewById(R.id.index_baike_creator_info);

			TextView tvCreatorName = (TextView) findViewById(R.id.index_baike_creator_name);
			TextView tvExpertInfo = (TextView) findViewById(R.id.index_baike_expert_info);
			if (baike_creator_img != null && !"".equals(baike_creator_img.trim())) {
				AsyncImageView asyncImages = (AsyncImageView) findViewById(R.id.index_baike_creator_iv);
				asyncImages.setUrl(baike_creator_img);
			}

			// The wrap width comes from a string resource and must parse as an integer. With a
			// width of 10, a 16-character domain becomes its first 10 characters, a newline, then
			// the last 6.
			int index_creator_domain_length = Integer
					.parseInt(getString(R.string.index_creator_domain_length));
			if (baike_domain.length() > index_creator_domain_length) {
				baike_domain = baike_domain.substring(0,
						index_creator_domain_length)
						+ "\n"
						+ baike_domain.substring(index_creator_domain_length);
			}
			String baike_index_info = "内容来自：" + baike_domain;
			tvCreatorInfo.setText(baike_index_info);
			baike_creator = "主       编：" + baike_creator;
			tvCreatorName.setText(baike_creator);
			if (!TextUtils.equals("", baike_expert.toString())) {
				baike_expert_info = "行家：" + baike_expert.toString();
			}
			tvExpertInfo.setText(baike_expert_info);

		}
		startContent();
	}

	/**
	 * Schedules the switch to BaikeCatActivity three seconds later on the UI thread's looper,
	 * carrying the same book id and name.
	 */
	private void startContent() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// Checked when the delay ends rather than when it is scheduled, so a back press
				// during the wait still takes effect.
				if (!isCanceled) {
					Intent intent = new Intent(BaikeLoadingActivity.this,
							BaikeCatActivity.class);
					intent.putExtra(TAG_BAIKEID, mBaikeID);
					intent.putExtra(TAG_BAIKENAME, mBaikeName);
					startActivity(intent);
					// Finishing here removes this screen from the back stack, so back from the
					// next screen does not return to it.
					finish();
				}
			}
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before finishing because the delayed runnable still fires after the
			// activity has finished.
			isCanceled = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
