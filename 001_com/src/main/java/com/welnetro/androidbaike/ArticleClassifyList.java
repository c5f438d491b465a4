/*
 * Shows article categories as a two-level expandable tree and opens the article list for the
 * category the user picks. reloadUI shows the progress bar and starts a worker thread. That thread
 * runs initData to fetch the category JSON and parse it into the shared group and child fields,
 * then setCatExpandableListLV posts back to the UI thread to bind an adapter or toast the error.
 * Group and child clicks both go through goToArtList, which checks the article-list URL and starts
 * ArticleList. initSystemPara must run before any load, because it sets urlCatList and the cache
 * hours.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.ArticleClassifyListApater;
import com.welnetro.androidbaike.adapter.ArticleClassifyListApater.TreeNode;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleClassifyList extends Activity {

	/**
	 * group holds the top-level categories in response order. child is index-aligned with group,
	 * and an entry stays null when that group has no subcategories. initData replaces and fills
	 * both on a worker thread, and the adapter and click listeners read them.
	 */
	List<TreeNode> group = null;
	List<List<TreeNode>> child = null;
	ExpandableListView expandCatList = null;

	String app_baike_id = null;

	String catListPara = null;

	/**
	 * Created while the activity is built on the UI thread, so runnables posted to it run on the
	 * UI thread.
	 */
	Handler handler = new Handler();
	
	String urlCatList = null;
	String jsonDataCatList = null;
	/**
	 * Default cache lifetime in hours, replaced in initSystemPara when the resource parses as an
	 * integer.
	 */
	int cacheCatListHours = 168;

	AlveLinLayout mIVAd = null;

	private View progressBar;
	private View progressBarTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			 
			setContentView(R.layout.article_classify_list);

			LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);

			viewNavbarLayout.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout tempNavs = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);

			View viewNavbarIndexLayout = tempNavs
					.findViewById(R.id.layout_nav_category);

			// 先把它从上一级布局里剥离出来，不然在addView的时候会报错
			tempNavs.removeView(viewNavbarIndexLayout);

			viewNavbarLayout.addView(viewNavbarIndexLayout);

			Button btn_baikemarket = (Button) viewNavbarIndexLayout
					.findViewById(R.id.button_baikemarket);
			btn_baikemarket.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITool.dealButtonShujiaClick((Activity) v.getContext());
				}
			});
			Button btn_fav_my = (Button) viewNavbarIndexLayout
					.findViewById(R.id.button_fav_my);
			btn_fav_my.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITool.dealButtonFavClick((Activity) v.getContext());
				}
			});

			// The ad layout is detached from the inflated nav bar and re-added here, in the same
			// way as the category bar above.
			mIVAd = (AlveLinLayout) tempNavs.findViewById(R.id.alvelin_layout);
			tempNavs.removeView(mIVAd);
			
			viewNavbarLayout.addView(mIVAd);

			// Must be read before initSystemPara, which builds the category query from it.
			app_baike_id = getString(R.string.app_baike_id);

			expandCatList = (ExpandableListView) findViewById(R.id.catExpandableListView);
			progressBar = findViewById(R.id.elv_cat_loading_pb);
			progressBarTip = findViewById(R.id.elv_cat_loading_tip);

			initSystemPara();
			
			// The initial load reads from cache, with isReadCache set to 1. The listeners are
			// attached whatever the check returns, so the tree reloaded after the network
			// settings (request code 2) can still be opened.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(this,urlCatList,cacheCatListHours,0,0,1))
			{
				reloadUI(1);
			}

				expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View view, int itemId, long id) {
						
						parent.setSelector(R.drawable.group_selected);
						
						// Returning true consumes the click, so a group without subcategories
						// opens its own article list instead of expanding. A group with children
						// returns false and expands normally.
						boolean whetherNeedGetData = false;
						if (child.get(itemId) == null) {
							int catID = group.get(itemId).getId();
							String catName = group.get(itemId).getCatname();
							whetherNeedGetData = true;

							goToArtList(catID, catName);
						}

						return whetherNeedGetData;
					}
				});

				expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,View view, int groupPosition, int childPosition, long id) 
					{
						int catID = child.get(groupPosition).get(childPosition).getId();
						// Only positive ids open a list; the child click always returns false.
						if (catID > 0) 
						{
							String catName = child.get(groupPosition).get(childPosition).getCatname();
							
							goToArtList(catID,catName);
						}

						return false;
					}
				});
		} 
		catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 0 shows the list and hides the loading views, 1 does the reverse, and any other value
	 * changes nothing.
	 */
	protected void setProgressBar(int whetherNeedProgressBar) {
		switch (whetherNeedProgressBar) {
		// 不需要进度条
		case 0: {
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			expandCatList.setVisibility(View.VISIBLE);
			break;
		}

		// 需要由进度条
		case 1: {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			expandCatList.setVisibility(View.GONE);

			break;
		}
		}
	}

	private void goToArtList(int catID, String catName) {
		Intent articleListIntent = null;
		Bundle bundle = null;

		String artCountStr = getString(R.string.art_list_per_count);
		// The per-page count resource is parsed without a catch, unlike the cache hours below.
		int artCount = Integer.parseInt(artCountStr);
		// For example, catID 12, baike id "abc" and count 20 give
		// "category_id=12&baike_id=abc&start=0&limit=20".
		String artListCheckPara = "category_id=" + catID + "&baike_id="
				+ app_baike_id + "&start=0&limit=" + artCount;
		int cacheArtListHours = 168;

		// An unparsable resource keeps the 168-hour default.
		try {
			cacheArtListHours = Integer.parseInt(getString(R.string.cache_time_catartlist));
		} catch (NumberFormatException nfe) {
		}
		// Interface type 2 is used here; the category list uses type 1 in initSystemPara.
		String urlArtList = CommonTool.getIntefaceURL(
				2, artListCheckPara);

		// The full query URL is only passed to this check. ArticleList receives just the shorter
		// category_id parameter and the name.
		if (CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtList,cacheArtListHours,1,0,1)) 
		{
			String artListPara = "category_id=" + catID;

			articleListIntent = new Intent();
			bundle = new Bundle();

			articleListIntent.setClass(ArticleClassifyList.this,ArticleList.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);

			articleListIntent.putExtras(bundle);

			// Request code 0 is ignored by onActivityResult, so coming back from ArticleList does
			// not reload the tree.
			startActivityForResult(articleListIntent,0);
		}
	}

	protected void setCatExpandableListLV(final ExpandableListView expandList) {

		// Called from the worker thread, so all view work is posted to the UI thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Null or empty data skips both branches and only hides the progress views. Only
				// the two network error strings lead to a toast.
				if (jsonDataCatList != null && !TextUtils.isEmpty(jsonDataCatList)) 
				{
					if (!(TextUtils.equals(jsonDataCatList, "NETWORK_ERROR") || TextUtils.equals(jsonDataCatList, "NETWORK_NOT_CONNECT"))) 
					{
						ArticleClassifyListApater apater = null;

						apater = new ArticleClassifyListApater(ArticleClassifyList.this, ArticleClassifyList.this, group, child);
						expandCatList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						expandCatList.setAdapter(apater);
						expandCatList.setGroupIndicator(getResources().getDrawable(R.drawable.icon_group_indicator));
						expandCatList.setGroupIndicator(null);
						expandCatList.setSelector(R.drawable.group_selected);
						expandCatList.setChildDivider(getResources().getDrawable(R.drawable.xian));

					} else {
						CommonTool.showToastTip(ArticleClassifyList.this,CommonTool.dealNetworkError(jsonDataCatList));
					}
				}

				// Runs after both success and failure, so the loading views never stay up.
				setProgressBar(0);
			}

		});
	}

	// initData runs on a worker thread, where a toast cannot be shown: hand the tip to the UI thread
	private void showToastTipOnUiThread(final String tip) {
		handler.post(new Runnable() {
			public void run() {
				CommonTool.showToastTip(getApplicationContext(), tip);
			}
		});
	}

	/**
	 * isReadCache is passed straight to the cache lookup. It is 1 from onCreate and 0 from the
	 * refresh menu and from request code 2.
	 */
	private void initData(int isReadCache) {
		jsonDataCatList = (String) FileTool.getUpdatedFileCache(urlCatList, cacheCatListHours,0, this, 0, isReadCache);
		// A network error keeps the shown tree's adapter, so its lists stay for the click listeners
		if (CommonTool.judgeNetworkError(jsonDataCatList) == null) {
			group = new ArrayList<TreeNode>();
			child = new ArrayList<List<TreeNode>>();
		}

		JSONArray articleClassArray;

		JSONObject articleClassParent;
		JSONObject articleClassChild;

		try {
			// Only "NETWORK_ERROR" is excluded here. Any other non-JSON text fails in the
			// JSONObject constructor and ends in the catch below.
			if (jsonDataCatList != null && !TextUtils.equals(jsonDataCatList,"NETWORK_ERROR")) {

				JSONObject jobject = new JSONObject(jsonDataCatList);

				if (jobject != null) {

					articleClassArray = jobject.getJSONArray("value");

					// A missing "value" key throws a JSONException. An empty array takes the else
					// branch and shows a tip.
					if (articleClassArray != null && articleClassArray.length() > 0) {
						int groupIndex = -1;
						int catID = -1;
						int catBaikeID = -1;
						int catParentID = 0;
						int catStatus = -1;
						String catName = null;

						String catParentIDStr = null;
						String catParentInfo = null;

						// Maps each top-level category id, as a string, to its position in group.
						Map<String, String> hmGroupIndex = new HashMap<String, String>();

						Map<String, String> hmClassArrayIndex = new HashMap<String, String>();

						// 先建立分组
						for (int i = 0; i < articleClassArray.length(); i++) {

							articleClassParent = (JSONObject) articleClassArray.get(i);

							catParentID = articleClassParent.getInt("parent_id");
							catName = articleClassParent.getString("category_name");
							catID = articleClassParent.getInt("id");
							catBaikeID = articleClassParent.getInt("baike_id");
							catStatus = articleClassParent.getInt("status");

							// 增加父节点
							if (articleClassParent.getString("parent_id").equals("0")) {
								// groupIndex counts the parents seen so far, so it equals the
								// node's index in group. For example, [A parent, B child, C
								// parent] maps A to 0 and C to 1.
								groupIndex++;

								TreeNode treeNodeGroup = new TreeNode();
								treeNodeGroup.setCatname(catName);
								treeNodeGroup.setBaikeId(catBaikeID);
								treeNodeGroup.setId(catID);
								treeNodeGroup.setParentId(catParentID);
								treeNodeGroup.setStatus(catStatus);

								group.add(treeNodeGroup);

								hmGroupIndex.put(String.valueOf(catID),String.valueOf(groupIndex));
								hmClassArrayIndex.put(String.valueOf(catID),String.valueOf(i));
							}
						}

						// One null slot per map entry lets child be read and set by group index.
						// Parents that share an id collapse to one map entry, which leaves child
						// shorter than group.
						for (int i = 0; i < hmGroupIndex.size(); i++) {
							child.add(null);
						}

						// 再建立子节点
						for (int i = 0; i < articleClassArray.length(); i++) {

							articleClassChild = (JSONObject) articleClassArray.get(i);

							catParentID = articleClassChild.getInt("parent_id");
							catName = articleClassChild.getString("category_name");
							catID = articleClassChild.getInt("id");
							catBaikeID = articleClassChild.getInt("baike_id");
							catStatus = articleClassChild.getInt("status");

							catParentIDStr = String.valueOf(catParentID);

							catParentInfo = hmGroupIndex.get(catParentIDStr);

							// Entries whose parent_id is not a top-level id are skipped. That
							// covers deeper levels and the top-level nodes themselves, unless some
							// category has id 0.
							if (catParentInfo != null) {

								groupIndex = Integer.parseInt(catParentInfo);

								List<TreeNode> itemChild = child.get(groupIndex);

								TreeNode treeNodeChild = new TreeNode();
								treeNodeChild.setCatname(catName);
								treeNodeChild.setBaikeId(catBaikeID);
								treeNodeChild.setId(catID);
								treeNodeChild.setParentId(catParentID);
								treeNodeChild.setStatus(catStatus);

								// The first child of a group replaces its null placeholder with a
								// new list.
								if (itemChild == null) {
									itemChild = new ArrayList<TreeNode>();
									itemChild.add(treeNodeChild);

									child.set(groupIndex, itemChild);
								} else {
									itemChild.add(treeNodeChild);
								}
							}
						}

					} else {
						// Uses the message from dealNetworkError when it returns one, otherwise
						// the fixed tip.
						String info_tip = CommonTool
								.dealNetworkError(jsonDataCatList);
						if (info_tip != null) {
							showToastTipOnUiThread(
									info_tip);
						} else {
							showToastTipOnUiThread(
									"\u83b7\u53d6\u5206\u7c7b\u51fa\u9519\uff0c\u8bf7\u70b9\u51fb\u83dc\u5355\u952e\u5237\u65b0\u540e\u91cd\u8bd5");
						}
					}
				}
			}
		} catch (JSONException e) {
			// Any parse failure logs and shows the fixed tip. group and child keep whatever was
			// added before the exception.
			Log.e(ArticleClassifyList.class.getName(), e.getMessage(),
					e.fillInStackTrace());
			showToastTipOnUiThread(
					"\u83b7\u53d6\u5206\u7c7b\u51fa\u9519\uff0c\u8bf7\u70b9\u51fb\u83dc\u5355\u952e\u5237\u65b0\u540e\u91cd\u8bd5");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to UITool, and its return value decides whether the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return UITool.onBackButtonPressedAtTabIndex(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected finds this item by comparing its title with the same literal, so
		// the two strings must change together.
		menu.add("\u5237\u65b0").setIcon(R.drawable.menu_refresh);

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (TextUtils.equals(item.getTitle(), "\u5237\u65b0")) {
			// The last argument is 0 here, against 1 in onCreate, in line with reloadUI(0)
			// bypassing the cache.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(this,urlCatList,cacheCatListHours,0,0,0))
			{
				// 强制从网络刷新
				reloadUI(0);
			}
		}
		// Returns true for every item, whether or not it was the refresh item.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads without the cache whatever resultCode is.
		if (requestCode == 2) {
			reloadUI(0);
		}
	}
	
	public void reloadUI(
			final int isReadCache) {
		// Stale rows are cleared before the loading views replace the list.
		if (expandCatList.getChildCount() > 0) {
			expandCatList.removeAllViewsInLayout();
		}
		setProgressBar(1);
		// initData runs off the UI thread and setCatExpandableListLV then posts the adapter work
		// back through handler. Unless the answer is a network error, the group and child fields
		// are swapped for new lists before parsing, so the listeners can see partial lists while a
		// reload is in flight.
		new Thread(new Runnable() {
			// setCatExpandableListLV runs even when initData throws, so the progress bar is always
			// hidden afterwards.
			public void run() {
				try {
					// 在线程里面，无法操作UI
					initData(isReadCache);
				} catch (Exception e) {

					Log.e(this.getClass().getName(), e.getMessage(), e);
				}
				// 执行了上面代码才执行下面的方法
				setCatExpandableListLV(expandCatList);

			}
		}).start();
	}
	
	/**
	 * Builds the interface type 1 URL, so app_baike_id must already be set.
	 */
	private void initSystemPara() {
		catListPara = "baike_id=" + app_baike_id;
		urlCatList = CommonTool.getIntefaceURL(1, catListPara);
		
		try {
			cacheCatListHours = Integer.parseInt(getString(R.string.cache_time_catlist));
		} catch (NumberFormatException nfe) {
		}
	}
}
