package com.vallavex.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavex.market.adapter.BaikeArticleListAdapter;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.MyLog;
import com.selvivan.market.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表展列百科文章
 * 
 */
public class BaikeArticleListActivity extends TitleBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "BaikeArticleListActivity";
	public static final String TAG_ARTICLEID = "article_id";

	private int mBaikeID;
	private String mBaikeName;
	private String mCategoryName;
	private int mCatID;
	private View mView;
	private AsyncTask<Void, Void, Boolean> loadingBaikeArticleTask = null;
	private List<Map<String, String>> mArticles = null;

	private ListView mListView = null;
	private BaikeArticleListAdapter mALAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		mView = setSubContentView(R.layout.single_listview);
		MyLog.d("aaa----BaikeArticleListActivity");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key. The id and category are then sent as "0".
			mBaikeID = bundle.getInt("baike_id");
			mBaikeName = bundle.getString("baike_name");
			mCategoryName = bundle.getString("category_name");
			mCatID = bundle.getInt("category_id");
		}

		getLeftButton().setVisibility(View.INVISIBLE);
		setTitleText(mCategoryName);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setBackgroundResource(R.drawable.comment_btn_bg);
		getRightButton().setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lv_newest);
		mListView.setOnItemClickListener(this);

		// When there is no network, the empty view is shown along with a retry prompt. "是" retries
		// the load and "否" just closes the dialog.
		if (AppTool.isNetworkReachable(this)) {
			loadingBaikeArticleTask();
		} else {
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.text_prompt)).setMessage(
					getString(R.string.text_newwork_invisible));
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					getTitleProgressBar().setVisibility(View.VISIBLE);
					mView.setVisibility(View.GONE);
					loadingBaikeArticleTask();
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}

	}

	private void loadingBaikeArticleTask() {
		// Starts a new load when none has run yet, the last was cancelled or has finished (the
		// retry of the failure dialog); never while one is still running.
		if (loadingBaikeArticleTask == null || loadingBaikeArticleTask.isCancelled()
				|| loadingBaikeArticleTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadingBaikeArticleTask = new LoadingBaikeArticleTask().execute();
		}
	}

	private void setupViews(String rawData) {
		JSONObject jsonArtListObject = null;
		try {

			jsonArtListObject = new JSONObject(rawData);

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			Log.e(TAG, "ArticleList JSONData is Null: " + rawData);
		}
		if (jsonArtListObject != null) {
			JSONArray jaArtList = null;
			try {
				// The outer object is replaced by its "value" child, and "articlelist" is read
				// from there.
				jsonArtListObject = jsonArtListObject.getJSONObject("value");
				if (!jsonArtListObject.isNull("articlelist")
						&& !TextUtils.equals("null", jsonArtListObject.getString("articlelist"))) {
					jaArtList = jsonArtListObject.getJSONArray("articlelist");
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			// mArticles is only replaced when the new list is non-empty. An empty response keeps
			// any earlier data.
			if (jaArtList != null && jaArtList.length() > 0) {
				mArticles = new ArrayList<Map<String, String>>();

				int n = jaArtList.length();
				for (int i = 0; i < n; i++) {
					JSONObject joArt;
					try {
						joArt = (JSONObject) jaArtList.get(i);
						Map<String, String> article = new HashMap<String, String>();
						article.put("id", joArt.getString("id"));
						article.put("title", joArt.getString("title"));
						article.put("summary", joArt.getString("summary"));
						article.put("image_url", joArt.getString("image_url"));
						mArticles.add(article);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}
				}
			}

			if (mArticles != null) {
				mALAdapter = new BaikeArticleListAdapter(this, mListView, mArticles, new String[] { "image_url",
						"title", "summary" });
				mListView.setAdapter(mALAdapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_newest:
			Intent intent = new Intent(this, ArticleShow.class);
			intent.putExtra("baike_id", mBaikeID);
			// "id" must be a numeric string, or parseInt throws here.
			intent.putExtra(TAG_ARTICLEID, Integer.parseInt(mArticles.get(position).get("id")));
			intent.putExtra("baike_position", position);

			Bundle dBundle = new Bundle();
			// The whole article list goes to ArticleShow along with the tapped position. The cast
			// relies on the list being an ArrayList of HashMaps, both of which are Serializable.
			dBundle.putSerializable("baike_list", (Serializable) mArticles);
			intent.putExtras(dBundle);
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_rightButton:
			Intent intent = new Intent(BaikeArticleListActivity.this, CommentReplyDetailActivity.class);
			intent.putExtra("isSingleProduct", true);
			intent.putExtra("action", "getCommentDataById");

			// The baike id is passed as a string. The other comment fields are left null.
			CommentReply comment = new CommentReply("" + mBaikeID, mBaikeName, null, null, null, null, null);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", comment);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private class LoadingBaikeArticleTask extends AsyncTask<Void, Void, Boolean> {
		String rawData = null;

		protected void onPreExecute() {
			getTitleProgressBar().setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("baike_id", String.valueOf(mBaikeID));
				requestParams.put("category_id", String.valueOf(mCatID));
				rawData = HttpUtil.get(getString(R.string.url_baike_article_list), requestParams);
			} catch (Exception e) {
				Log.d(TAG, "error:" + e.getMessage());
			}
			// Success means only that some body came back. Parse errors are handled later in
			// setupViews.
			return rawData != null ? true : false;
		}

		// 显示结果数据
		protected void onPostExecute(Boolean result) {
			if (result) {
				setupViews(rawData);
			} else {
				// A failed fetch offers the same retry dialog as the offline case.
				AlertDialog.Builder builder = new AlertDialog.Builder(BaikeArticleListActivity.this).setTitle(
						getString(R.string.text_prompt)).setMessage(getString(R.string.text_newwork_invisible));
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						getTitleProgressBar().setVisibility(View.VISIBLE);
						mView.setVisibility(View.GONE);
						loadingBaikeArticleTask();
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
			}
			// Runs after either branch, so the content is visible and the progress bar hidden even
			// while the retry dialog is up.
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}

		protected void onCancelled() {
			// Also cancels the shared task field. Because it stays non-null and cancelled, the
			// next load request starts a fresh task.
			if (loadingBaikeArticleTask != null) {
				loadingBaikeArticleTask.cancel(true);
			}
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}
	}

}
