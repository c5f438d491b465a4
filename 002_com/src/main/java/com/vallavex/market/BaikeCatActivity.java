/*
 * Shows a book's top-level categories in a list, loaded either by an AsyncTask over the network
 * or, when offline, from the cache. The cache key is the category URL followed by "&baike_id=" and
 * the id, and the task writes each good response under that key. The JSON array under "value" is
 * split into parents (parent_id "0") and children, and only the parents are listed. Tapping a
 * parent passes its children to BaikeSubCatActivity through a static field, or opens
 * BaikeArticleListActivity for that category if it has none. The title-bar buttons open an about
 * screen and a comment screen for the book.
 */
package com.vallavex.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavex.market.adapter.BaikeCategoryAdapter;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.CacheUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.MyLog;
import com.selvivan.market.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeCatActivity extends TitleBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "BaikeCatActivity";

	public static final String TAG_CATEGORYID = "category_id";
	/**
	 * Used as the map key the adapter displays for each row; it matches the "category_name" key
	 * filled in setupViews.
	 */
	public static final String TAG_CATEGORYNAME = "category_name";
	public static final String TAG_SUBCATEGORIES = "sub_categories";

	/**
	 * Read from the "baike_id" extra; stays 0 when no extras came, and is still used in the
	 * request and the cache key.
	 */
	private int mBaikeID;

	private String mBaikeName;

	/*
	 * UI Widgets
	 */
	private View mView;

	/*
	 * ListView子项存储 List<Map<String, String>> mSubCategories 二级标签(所有的) List<Map<String,
	 * String>> mParentCategories 一级标签
	 */
	private List<Map<String, String>> mSubCategories = null;
	/**
	 * Both lists stay null until a non-empty "value" array is parsed; rows only exist once they
	 * are set, so clicks never reach getSubCategory with them null.
	 */
	private List<Map<String, String>> mParentCategories = null;
	

	private ListView mListView = null;
	private BaikeCategoryAdapter mBaikeCatAdapter = null;

	// Task for loading baike category
	private AsyncTask<Void, Void, Boolean> loadingBaikeCatTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mView is the content root, hidden while a network load runs and shown again when it
		// ends.
		mView = setSubContentView(R.layout.single_listview);
		MyLog.d("aaa----BaikeCatActivity");
		// 获取前一个Activity传过来的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBaikeID = bundle.getInt("baike_id");
			mBaikeName = bundle.getString("baike_name");
		}
		findViews();

		// Load data
		if (AppTool.isNetworkReachable(this)) {
			// Network path: the task fetches, caches and parses.
			loadingBaikeCatTask();
		} else {
			// Read json data from cache
			String url = getString(R.string.url_baike_category) + "&"
					+ "baike_id" + "=" + Integer.toString(mBaikeID);
			// Offline path: the key is built the same way as in doInBackground, e.g. for id 7 it
			// is the category URL plus "&baike_id=7", so the last online load's response is read
			// back.
			String rawData = CacheUtil.readCache(this, url);
			setupViews(rawData);

			// No task runs here, so content is shown at once; a null cache read leaves the list
			// empty because setupViews ignores null.
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}
	}

	/**
	 * Loading baike category
	 */
	private void loadingBaikeCatTask() {
		// A task is started when none exists, the previous one was cancelled or has finished (the
		// retry of the failure dialog); never while one is still running.
		if (loadingBaikeCatTask == null || loadingBaikeCatTask.isCancelled()
				|| loadingBaikeCatTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadingBaikeCatTask = new LoadingBaikeCatTask().execute();
		}
	}

	private void findViews() {
		// Set UI titlebar
		// The left button opens the book's About, which slides up and slides back down on close.
		getLeftButton().setText(R.string.text_about);
		getLeftButton().setBackgroundResource(R.drawable.header_btn_bg);
		getLeftButton().setOnClickListener(this);
		setTitleText(mBaikeName);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setBackgroundResource(R.drawable.comment_btn_bg);
		getRightButton().setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lv_newest);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Parses a category response and binds the parents to the list; null input or a parse failure
	 * of the outer object leaves both category lists as they were.
	 */
	private void setupViews(String rawData) {
		// Parse data
		// 给类"json对象"赋rawData值
		if (rawData != null) {
			JSONArray articleClassArray = null;
			// 给JSONArray对象赋值为json对象中的值
			try {
				JSONObject jsObj = JSONUtil.getJSONObjFromString(rawData);
				if (jsObj != null) {
					articleClassArray = jsObj
							.getJSONArray("value");
				}
				// 如果解析失败，记录在日志信息中
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			// json对象里有值，解析出值存入List<Map<String, String>>类型的列表中去
			if (articleClassArray != null && articleClassArray.length() > 0) {
				// Both lists are replaced on every successful parse, so a retry does not append
				// duplicates.
				mParentCategories = new ArrayList<Map<String, String>>();
				mSubCategories = new ArrayList<Map<String, String>>();
				for (int i = 0; i < articleClassArray.length(); i++) {
					try {
						// Each entry needs all five fields; if any getString fails, the catch
						// below drops just that entry and the loop goes on.
						JSONObject articleClassParent = (JSONObject) articleClassArray
								.get(i);
						Map<String, String> category = new HashMap<String, String>();
						category.put("parent_id",
								articleClassParent
										.getString("parent_id"));
						category.put("category_name",
								articleClassParent
										.getString("category_name"));
						category.put("id", articleClassParent
								.getString("id"));
						category.put("baike_id", articleClassParent
								.getString("baike_id"));
						category.put("status", articleClassParent
								.getString("status"));
						// Only the exact string "0" marks a top-level entry; every other entry is
						// a child, matched to its parent later by comparing its parent_id with the
						// parent's id.
						if (articleClassParent
								.getString("parent_id").equals(
										"0")) {
							mParentCategories.add(category);
						} else {
							mSubCategories.add(category);
						}
						// 如果解析失败，记录在日志信息中
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}

				}
			}
			if (mParentCategories != null) {
				// The adapter gets the parent list only; children stay in mSubCategories for
				// getSubCategory.
				mBaikeCatAdapter = new BaikeCategoryAdapter(this, 0, mListView,
						mParentCategories, new String[] { TAG_CATEGORYNAME },true);
				mListView.setAdapter(mBaikeCatAdapter);
			}
		}
	}

	// 获取对于某一类的二级标签
	private List<Map<String, String>> getSubCategory(String parent_id) {
		// Linear scan comparing parent_id strings exactly; e.g. for a parent with id "12" it
		// returns every child whose parent_id is "12", and an empty list, never null, when none
		// match.
		List<Map<String, String>> subCategories = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mSubCategories.size(); i++) {
			Map<String, String> item = mSubCategories.get(i);
			if (item.get("parent_id").equals(parent_id))
				subCategories.add(item);
		}
		return subCategories;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_newest:
			// position indexes mParentCategories directly because the adapter was built from that
			// list in the same order.
			List<Map<String, String>> subCategory = getSubCategory(mParentCategories
					.get(position).get("id"));
			// 如果含有二级标签，并且个数不为0
			if (subCategory != null && subCategory.size() > 0) {
				Intent intent = new Intent(this, BaikeSubCatActivity.class);
				// 传一级标签名称和二级标签实际内容给BaikeSubCatActivity
				intent.putExtra("category_name", mParentCategories
						.get(position).get("category_name"));
				intent.putExtra("baike_id", mBaikeID);
				intent.putExtra("baike_name", mBaikeName);
				// Children go through a static field rather than the intent, so it must be set
				// before startActivity; it keeps the last parent's children until set again.
				BaikeSubCatActivity.mCategories = subCategory;
				startActivity(intent);
				// 如果不含有二级标签或者二级标签个数为0
			} else {
				Intent intent = new Intent(this, BaikeArticleListActivity.class);
				// 传一级标签Key值和一级标签实际内容给BaikeArticleListActivity
				intent.putExtra("category_name",
						mParentCategories.get(position).get(
								"category_name"));
				// parseInt throws NumberFormatException on a non-numeric id; this branch sends the
				// category's own baike_id, while the branch above sends mBaikeID.
				intent.putExtra("category_id",
						Integer.parseInt(mParentCategories.get(position).get(
								"id")));
				intent.putExtra("baike_id", Integer
						.parseInt(mParentCategories.get(position).get(
								"baike_id")));
				intent.putExtra("baike_name", mBaikeName);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_leftButton:
			startActivity(new Intent(this, BaikeAboutActivity.class));
			overridePendingTransition(R.anim.slide_down2top, 0);
			break;
		case R.id.baikekuheader_rightButton:
			Intent intent = new Intent(this, CommentReplyDetailActivity.class);
			intent.putExtra("isSingleProduct", true);
			intent.putExtra("action",
					"getCommentDataById");
			// Only the book id, as a string, and its name are set; the other five fields are null,
			// and the object travels as a Serializable extra under "comment".
			CommentReply comment = new CommentReply("" + mBaikeID, mBaikeName,
					null, null, null, null, null);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", comment);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running must not report to the closed screen.
		if (loadingBaikeCatTask != null) {
			loadingBaikeCatTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * AsyncTask for loading baike category via http
	 *
	 */
	private class LoadingBaikeCatTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
		 * UI thread after doInBackground returns.
		 */
		String rawData = null;

		@Override
		protected void onPreExecute() {
			// Hides the content and shows the title progress bar until onPostExecute or
			// onCancelled restores them.
			getTitleProgressBar().setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Built only as the cache key, matching the one onCreate reads offline; the request
			// itself passes baike_id as a parameter map.
			String requestUrl = getString(R.string.url_baike_category) + "&"
					+ "baike_id" + "=" + Integer.toString(mBaikeID);

			try {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("baike_id", String.valueOf(mBaikeID));
				rawData = HttpUtil.get(getString(R.string.url_baike_category),
						requestParams);
			} catch (Exception e) {
				// Any exception leaves rawData null, so the task reports failure.
				Log.d(TAG, "error:" + e.getMessage());
			}

			if (rawData != null) {
				// Only a non-null response is cached, so a failed load never overwrites the last
				// good copy.
				CacheUtil.writeToCache(BaikeCatActivity.this, requestUrl,
						rawData);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setupViews(rawData);
			} else {
				// Show dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaikeCatActivity.this)
						.setTitle(getString(R.string.text_prompt))
						.setMessage(
								getString(R.string.text_newwork_invisible));

				// The positive button restores the loading state and starts a new task; the
				// neutral button just closes the dialog.
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getTitleProgressBar().setVisibility(View.VISIBLE);
						mView.setVisibility(View.GONE);

						loadingBaikeCatTask();
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}

			// Runs on both outcomes, so behind the failure dialog the list is shown as it was and
			// the bar is hidden.
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute after cancel(true), so nothing is parsed; it only
			// restores the content and hides the bar.
			if (loadingBaikeCatTask != null) {
				loadingBaikeCatTask.cancel(true);
			}
			mView.setVisibility(View.VISIBLE);
			getTitleProgressBar().setVisibility(View.GONE);
		}
	}
}
