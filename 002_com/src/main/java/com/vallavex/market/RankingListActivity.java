/*
 * Downloads a ranking of encyclopedias and lists them; tapping one opens its detail screen.
 * LoadingRankingListTask hides the content and shows the title progress bar, runs setupListData
 * off the UI thread to fill mListData, then setupListView binds an adapter on the UI thread and
 * visibility is restored. onItemClick reads the tapped row from mListData, which the adapter
 * shares, to build the detail URL.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavex.market.adapter.ThumbTitleSumAdapter;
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

public class RankingListActivity extends TitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RankingListActivity";
	
	private View mView;
	private List<Map<String, String>> mListData;
	private ListView mListView;
	private ThumbTitleSumAdapter mTTSAdapter;

	private AsyncTask<Void, Void, Boolean> loadingRankingListTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = setSubContentView(R.layout.single_listview);

		SetTitleBarUtil.setTitleBar(this, false);

		MobclickAgent.onEvent(this, getString(R.string.umeng_id_open_category), getString(R.string.umeng_label_paihang) );
		setTitleText(getString(R.string.tab_ranking));

		mListView = (ListView) findViewById(R.id.lv_newest);
		mListView.setOnItemClickListener(this);

		if (loadingRankingListTask == null || loadingRankingListTask.isCancelled()) {
			loadingRankingListTask = new LoadingRankingListTask().execute(new Void[0]);
		}
	}
	
	private void setupListData(){
		
		String strRawData = null;
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("app_id", "xiaobaike" );
		requestParams.put("channel", BMUtil.getChannelID(this) );
		
		try {
			// Any exception here is only logged, leaving strRawData null so the method falls
			// through to the log below and no list is built.
			strRawData = HttpUtil.get(getString(R.string.url_paihang), requestParams, true);
		} catch (Exception e) {
			Log.d(TAG, "error:" + e.getMessage());
		}
		
		
		if(strRawData == null) {
			Log.d(TAG, "Canont fetch data from host");
		} else {

			JSONArray jsArray = null;
			try {
				JSONObject jsObj = JSONUtil.getJSONObjFromString(strRawData);
				
				if(jsObj != null) {
					
					// A missing "value", a JSON null, or the literal text "null" all leave jsArray
					// null.
					if(!jsObj.isNull("value") && !TextUtils.equals("null", jsObj.getString("value"))) {
						jsArray = jsObj.getJSONArray("value");
					}
				}
				
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			
			// mListData is replaced only for a non-empty array, so a failed or empty fetch keeps
			// it null and setupListView binds nothing.
			if(jsArray != null && jsArray.length() > 0) {
				mListData = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsArray.length(); i++) {
					
					try {
						JSONObject jsEntry = (JSONObject) jsArray.get(i);
						// Entries with state 0 are skipped, and an entry missing a field is
						// dropped alone by the catch below. For states 1, 0, 1 the list gets two
						// rows.
						if(jsEntry.getInt("state") != 0) {
							Map<String, String> entry = new HashMap<String, String>();
							
							entry.put("baike_id",	jsEntry.getString("baike_id"));
							entry.put("baike_name",	jsEntry.getString("baike_name"));
							entry.put("baike_icon",	jsEntry.getString("baike_icon"));
							entry.put("baike_desc",	jsEntry.getString("baike_desc"));
							mListData.add(entry);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}
					
				}
			}
		}
	}
	
	private void setupListView(){
		if(mListData != null) {
			if (mListData.size() > 0) {
				// The key order gives the adapter the icon, title and summary fields in that
				// order.
				mTTSAdapter = new ThumbTitleSumAdapter(this, mListView, mListData, new String[] { "baike_icon", "baike_name", "baike_desc" });
				mListView.setAdapter(mTTSAdapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		MobclickAgent.onEvent(this, getString(R.string.umeng_id_load_app), mListData.get(position).get("baike_id"));

		String appUrl = getString(R.string.url_root);
		
		Intent intent = new Intent(RankingListActivity.this, BaikeDetailActivity.class);
		intent.putExtra("app_name", mListData.get(position).get("baike_name"));
		// For baike_id 42 this yields the root URL, then "res/42/", then the configured JSON file
		// name.
		appUrl = appUrl + "res/" + mListData.get(position).get("baike_id") + "/" + getString(R.string.url_baikeappjson);
		
		intent.putExtra("app_url", appUrl );
		startActivity(intent);
	}

	private class LoadingRankingListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the list area stays hidden while
			// loading.
			getTitleProgressBar().setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// setupListData touches no views, which lets it run on this background thread; its
				// results are applied in onPostExecute.
				setupListData();
			} catch (Exception e) {
				Log.d(TAG, "error:" + e.getMessage());
			}

			return false;
		}

		/**
		 * The result is not read; setupListView decides from mListData alone whether to show rows.
		 */
		protected void onPostExecute(final Boolean result) {
			
			setupListView();

			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {

			if (loadingRankingListTask != null) {
				loadingRankingListTask.cancel(true);
			}

			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_rightButton: {
			// CLEAR_TOP brings back an existing shelf screen in this task and drops the screens
			// above it, instead of stacking a new copy.
			startActivity(new Intent(RankingListActivity.this, MyBooksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
			break;
		default:
			break;
		}
	}
}
