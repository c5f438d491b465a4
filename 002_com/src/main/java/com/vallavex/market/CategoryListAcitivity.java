/*
 * Loads the top-level category list on a worker thread, keeping entries whose state is not 0. A
 * message is then posted to a main-thread handler, which binds the list and swaps the progress bar
 * for the content. Tapping a row logs an analytics event and opens BaikeAppListActivity with that
 * entry's list URL and name. mListData is written on the worker and read on the main thread only
 * after the message is handled.
 */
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

import com.vallavex.market.adapter.ThumbTitleAdapter;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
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

public class CategoryListAcitivity extends TitleBarActivity {
	private static final String TAG = "CategoryListAcitivity";
	private View mView;
	private ListView mListView;
	private List<Map<String, String>> mListData;
	private ThumbTitleAdapter mTTAdapter;
	private static final int MSG_SETUPLISTVIEW = 0x100;
	/**
	 * Created on the main thread during field initialization, so setupListView and the view
	 * changes run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUPLISTVIEW:
				setupListView();
				mView.setVisibility(View.VISIBLE);
				getTitleProgressBar().setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = setSubContentView(R.layout.single_listview);

		SetTitleBarUtil.setTitleBar(this, false);
		MobclickAgent.onEvent(this, getString(R.string.umeng_id_open_category),
				getString(R.string.umeng_label_fenlei));

		setTitleText(getString(R.string.tab_category));
		getTitleProgressBar().setVisibility(View.VISIBLE);
		mView.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.lv_newest);
		setupListData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> absView, View view,
					int position, long id) {
				MobclickAgent.onEvent(CategoryListAcitivity.this,
						getString(R.string.umeng_id_open_category),
						mListData.get(position).get("name"));

				Intent intent = new Intent(CategoryListAcitivity.this,
						BaikeAppListActivity.class);
				intent.putExtra("applist_url",
						mListData.get(position).get("app_list_url"));
				intent.putExtra("category_name",
						mListData.get(position).get("name"));
				startActivity(intent);
			}
		});
	}

	private void setupListData() {
		new Thread(new Runnable() {

			public void run() {
				String strRawData = null;

				Map<String, String> queryParam = new HashMap<String, String>();
				// Fixed app id plus this install's channel id are sent as query parameters.
				queryParam.put("app_id", "xiaobaike");
				queryParam.put("channel",
						BMUtil.getChannelID(CategoryListAcitivity.this));
				try {
					strRawData = HttpUtil
							.get(getString(R.string.url_fenlei), queryParam,
									true);
				} catch (Exception e) {
					Log.d(TAG, "error:" + e.getMessage());
				}
				if (strRawData == null) {
					Log.d(TAG, "Canont fetch data from host");
				} else {
					JSONArray jsArray = null;
					try {

						JSONObject jsObj = JSONUtil
								.getJSONObjFromString(strRawData);
						if (jsObj != null) {
							// A missing value field, or one holding the text null, leaves jsArray
							// null, so mListData stays null and the list is empty.
							if (jsObj.isNull("value")
									|| TextUtils.equals("null",
											jsObj.getString("value"))) {
							} else {
								jsArray = jsObj.getJSONArray("value");
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}
					if (jsArray != null && jsArray.length() > 0) {
						// mListData is replaced only when the array has entries; otherwise it
						// keeps its previous value.
						mListData = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jsArray.length(); i++) {
							try {
								JSONObject jsEntry = (JSONObject) jsArray
										.get(i);
								// A missing or non-integer state throws, and the catch below skips
								// just that entry, as it does for any other missing field.
								if (jsEntry.getInt("state") == 0)
									continue;// state为0的栏目不显示
								Map<String, String> entry = new HashMap<String, String>();
								entry.put("name", jsEntry.getString("name"));
								entry.put("app_list_url",
										jsEntry.getString("app_list_url"));
								entry.put("img_url",
										jsEntry.getString("img_url"));
								mListData.add(entry);
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(),
										e.fillInStackTrace());
							}
						}
					}
				}

				// The message is sent on every path, including fetch or parse failure, so the
				// progress bar is always hidden.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPLISTVIEW));
			}

		}).start();
	}

	private void setupListView() {

		// A null or empty list sets no adapter, so no rows exist and the click listener cannot
		// fire.
		if (mListData != null && mListData.size() > 0) {
			mTTAdapter = new ThumbTitleAdapter(this, mListView, mListData,
					new String[] { "img_url", "name" });
			mListView.setAdapter(mTTAdapter);
		}
	}
}
