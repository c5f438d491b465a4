package com.vallavex.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavex.market.adapter.ThumbTitleSumAdapter;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.util.SetTitleBarUtil;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a activity of showing baike apps's list
 * 
 */
public class BaikeAppListActivity extends TitleBarActivity {
	private static final String TAG = "BaikeAppListActivity";
	/**
	 * Any unique int works as a message code. Only this value triggers list setup.
	 */
	private static final int MSG_SETUPLISTVIEW = 1 << 8;
	public static final String TAG_APPLISTURL = "applist_url";
	public static final String TAG_CATEGORYNAME = "category_name";

	private String appListUrl = null;
	private String categoryName = null;

	private List<Map<String, String>> mListData;
	private ListView mListView;
	private ThumbTitleSumAdapter mTTSAdapter;
	private View mView;

	/**
	 * Created on the UI thread, so handleMessage runs there. That lets the worker thread hand off
	 * view updates safely.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUPLISTVIEW:
				setupListView();
				// The list is revealed and the spinner hidden even when loading failed, so the
				// user never waits forever.
				mView.setVisibility(View.VISIBLE);
				getTitleProgressBar().setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		mView = setSubContentView(R.layout.single_listview);
		MyLog.d("aaa----BaikeAppListActivity");
		// If there are no extras, appListUrl stays null and the fetch below fails and is only
		// logged.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			appListUrl = bundle.getString(TAG_APPLISTURL);
			categoryName = bundle.getString(TAG_CATEGORYNAME);
		}

		setTitleText(categoryName);
		SetTitleBarUtil.setTitleBar(this, true);

		getTitleProgressBar().setVisibility(View.VISIBLE);
		mView.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.lv_newest);
		setupListData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> absView, View view, int position, long id) {
				// The position indexes mListData directly. This works because the adapter is built
				// from the same list, with one row per entry.
				MobclickAgent.onEvent(BaikeAppListActivity.this, getString(R.string.umeng_id_load_app), mListData
						.get(position).get("baike_id"));
				String appUrl = getString(R.string.url_root);
				Intent intent = new Intent(BaikeAppListActivity.this, BaikeDetailActivity.class);
				intent.putExtra("app_name", mListData.get(position).get("baike_name"));
				// Builds the URL as url_root + "res/" + baike_id + "/" + url_baikeappjson, e.g.
				// root + "res/42/" + file name.
				appUrl = appUrl + "res/" + mListData.get(position).get("baike_id") + "/"
						+ getString(R.string.url_baikeappjson);
				intent.putExtra("app_url", appUrl);
				startActivity(intent);
			}
		});
	}

	private void setupListData() {
		// The network fetch runs off the UI thread. The result is posted back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String strRawData = null;
				try {
					strRawData = HttpUtil.get(appListUrl);
				} catch (Exception e) {
					Log.d(TAG, "error:" + e.getMessage());
				}
				if (strRawData == null) {
					Log.d(TAG, "Canont fetch data from host");
				} else {
					JSONObject jsObj = null;
					JSONArray jsArray = null;

					try {
						jsObj = JSONUtil.getJSONObjFromString(strRawData);

						if (jsObj != null && !jsObj.isNull("value")
								&& !TextUtils.equals("null", jsObj.getString("value"))) {
							jsArray = jsObj.getJSONArray("value");
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}
					if (jsArray != null && jsArray.length() > 0) {

						mListData = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jsArray.length(); i++) {
							try {
								JSONObject jsEntry = (JSONObject) jsArray.get(i);
								// Entries whose state is 0 are left out of the list.
								if (jsEntry.getInt("state") != 0) { // not be
																	// deleted
									Map<String, String> entry = new HashMap<String, String>();
									entry.put("baike_id", jsEntry.getString("baike_id"));
									entry.put("baike_name", jsEntry.getString("baike_name"));
									entry.put("baike_icon", jsEntry.getString("baike_icon"));
									entry.put("baike_desc", jsEntry.getString("baike_desc"));
									mListData.add(entry);
								}
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(), e.fillInStackTrace());
							}
						}
					}

				}
				// Sent on every path, including failure, so the UI always leaves its loading
				// state.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPLISTVIEW));
			}
		}).start();

	}

	private void setupListView() {
		// An empty or failed load sets no adapter, so the list stays blank.
		if (mListData != null && mListData.size() > 0) {
			mTTSAdapter = new ThumbTitleSumAdapter(this, mListView, mListData, new String[] { "baike_icon",
					"baike_name", "baike_desc" });
			mListView.setAdapter(mTTSAdapter);
		}

	}

}
