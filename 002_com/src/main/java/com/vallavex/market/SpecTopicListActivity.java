/*
 * Shows a list of special topics fetched from the server. onCreate hides the content and shows the
 * title progress bar, then setupListData downloads and parses the topics on a worker thread and
 * posts MSG_SETUPLISTVIEW to mHandler. On the UI thread the handler builds an adapter over
 * mListData when it has rows, then reveals the content and hides the progress bar. Tapping a row
 * opens BaikeAppListActivity with that topic's list URL and name.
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
import android.widget.AdapterView.OnItemClickListener;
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

public class SpecTopicListActivity extends TitleBarActivity {
	private static final String TAG = "SpecTopicListActivity";

	private View mView;
	private ListView mListView;
	private ThumbTitleAdapter mTTAdapter;
	/**
	 * Written on the worker thread and read on the UI thread after the message is posted. It stays
	 * null when the request or the parsing yields no array entries.
	 */
	private List<Map<String, String>> mListData;
	private static final int MSG_SETUPLISTVIEW = 0x0100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = this.setSubContentView(R.layout.single_listview);
		SetTitleBarUtil.setTitleBar(this, false);

		MobclickAgent.onEvent(SpecTopicListActivity.this, getString(R.string.umeng_id_open_category), getString(R.string.umeng_label_zhuanti)); //统计

		setTitleText(getString(R.string.tab_special));
		getTitleProgressBar().setVisibility(View.VISIBLE);
		// The content stays hidden until the handler runs.
		mView.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.lv_newest);
		setupListData();
	
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mListData directly, which is valid because the adapter was
				// built on that list.
				MobclickAgent.onEvent(SpecTopicListActivity.this, getString(R.string.umeng_id_open_category), mListData.get(position).get("name")); //统计

				Intent intent = new Intent(SpecTopicListActivity.this, BaikeAppListActivity.class);
				intent.putExtra("applist_url", mListData.get(position).get("app_list_url"));
				intent.putExtra("category_name", mListData.get(position).get("name"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Created by a field initializer, so it binds to the thread that constructs the activity,
	 * which is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SETUPLISTVIEW :
					setupListView();
					// The content and progress bar are switched whether or not setupListView set
					// an adapter, so a failed load shows an empty content area.
					mView.setVisibility(View.VISIBLE);	
					getTitleProgressBar().setVisibility(View.GONE);
					break;
			}
		}
	};

	private void setupListData() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				String strRawData = null;
				Map<String, String> requestParams = new HashMap<String, String>();
		        requestParams.put("app_id","xiaobaike");
		        requestParams.put("channel", BMUtil.getChannelID(SpecTopicListActivity.this));
		        try {
					// Any exception is only logged and leaves strRawData null.
					strRawData = HttpUtil.get(getString(R.string.url_zhuanti), requestParams, true);
				} catch (Exception e) {
					Log.d(TAG, "error:" + e.getMessage());
				}
		        if(strRawData==null){
		        	Log.d(TAG, "Canont fetch data from host");
				} else{
					JSONArray jsArray = null;
					try {
						JSONObject jsObj = JSONUtil.getJSONObjFromString(strRawData);
						// The topic array sits under "value"; a JSON null or the literal string
						// "null" there means there are no topics.
						if (jsObj != null && !jsObj.isNull("value") && !TextUtils.equals("null", jsObj.getString("value"))) {
							jsArray = jsObj.getJSONArray("value");
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}

					if (jsArray != null && jsArray.length() > 0) {
						// A new list is made only when the array has entries; otherwise mListData
						// keeps whatever it held before.
						mListData = new ArrayList<Map<String,String>>();
						for (int i=0; i<jsArray.length(); i++) {
							try {
								JSONObject jsEntry = (JSONObject) jsArray.get(i);
								// Only entries whose state is non-zero are kept; for example,
								// states [1, 0, 2] give two rows. An entry missing a field is
								// skipped.
								if (jsEntry.getInt("state") != 0) {
									Map<String, String> entry = new HashMap<String, String>();
									entry.put("name", jsEntry.getString("name"));
									entry.put("app_list_url", jsEntry.getString("app_list_url"));
									entry.put("img_url", jsEntry.getString("img_url"));
									mListData.add(entry);
								}
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(), e.fillInStackTrace());
							}
						}
					}
				}
		        // Posted on the failure paths too, so the progress bar is hidden even when nothing
		        // loaded.
		        mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPLISTVIEW));
			}
		}).start();
	}

	private void setupListView() {
		if (null != mListData && mListData.size() > 0) {
			// A new adapter is set on each load with rows; with no rows no adapter is set and the
			// list is left as it was.
			mTTAdapter = new ThumbTitleAdapter(this, mListView, mListData, new String[] { "img_url", "name" });
			mListView.setAdapter(mTTAdapter);
		}
	}

}
