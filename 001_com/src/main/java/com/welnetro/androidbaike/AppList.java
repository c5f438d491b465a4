/*
 * Lists recommended apps that are loaded from an interface URL through a file cache. onCreate
 * moves the nav entry and the ad view out of an inflated nav bar into this layout, reads the cache
 * hours, builds the URL and then calls reloadUI(1). reloadUI checks the cache and network, swaps
 * in a new list and adapter, shows the progress views and fetches the JSON on a worker thread.
 * setAppListLV posts the parsed apps to the handler, which shortens their summaries and appends
 * them to the list. Tapping an item asks the user to confirm, then opens its URL. The refresh menu
 * reloads with isReadCache 0.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.AppListAdapter;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.List;

public class AppList extends Activity {
	// 应用列表适配器
	AppListAdapter adapter;
	// 广告
	private AlveLinLayout mIVAd;

	/**
	 * While a load runs, these views are shown and the list is hidden, and setProgressBar swaps
	 * them back afterwards.
	 */
	private View progressBar, progressBarTip;

	/**
	 * This Handler binds to the thread that constructs the activity, and setAppListLV uses it to
	 * bring loader results back to that thread.
	 */
	private Handler handler = new Handler();

	// 精品推荐数据
	List<App> appListData = new ArrayList<App>();
	/**
	 * An empty parameter string is passed when the interface URL is built.
	 */
	String appListPara = "";
	ListView lvAppList = null;

	// 缓存时间（默认为24小时）
	int cacheAppListHours = 0;
	/**
	 * This value is passed as the cache location to FileTool.getUpdatedFileCache on every load.
	 */
	int cacheAppListLocation = 0;
	// 全部应用列表json数据
	String jsonAppListData = null;
	String urlAppList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.applist);
		// 底部导航
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(com.vallavex.hdlgdx.R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				com.vallavex.hdlgdx.R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout
				.findViewById(com.vallavex.hdlgdx.R.id.layout_nav_applist);
		// A view must be detached from its parent before addView, otherwise Android throws
		// IllegalStateException.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		// 广告
		mIVAd = (AlveLinLayout) layout.findViewById(com.vallavex.hdlgdx.R.id.alvelin_layout);
		layout.removeView(mIVAd);
		viewNavbarLayout.addView(mIVAd);

		// 缓存时间（默认为24小时）
		cacheAppListHours = 24;
		// If the resource is not an integer, the parse fails silently and the default of 24 hours
		// stays.
		try {
			cacheAppListHours = Integer.parseInt(this
					.getString(com.vallavex.hdlgdx.R.string.cache_time_newapplist));
		} catch (NumberFormatException e) {
		}
		cacheAppListLocation = 0;
		// The URL is built once here, and every reloadUI call reuses it.
		urlAppList = CommonTool.getIntefaceURL(
				4, appListPara);
		
		lvAppList = (ListView) findViewById(com.vallavex.hdlgdx.R.id.app_list_lv);
		progressBar = findViewById(com.vallavex.hdlgdx.R.id.lv_app_loading_pb);
		progressBarTip = findViewById(com.vallavex.hdlgdx.R.id.lv_app_loading_tip);
		// 初始数据
		reloadUI(1);

		// The position indexes appListData directly, which is the list the current adapter wraps.
		lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on an empty list are ignored, and entries whose id is -1 are skipped as
				// placeholders.
				if (appListData != null && appListData.size() > 0) {
					// id 为 -1 的条目不做响应
					if (appListData
							.get(position).getApp_id() != -1L) {
						String app_url = appListData.get(position).getApp_url();
						String app_title = appListData.get(position)
								.getApp_title();
						// These locals shadow the fields: they use an empty parameter and a
						// separate cache-hours resource, which also falls back to 24.
						String urlAppList = CommonTool.getIntefaceURL(
								4, "");
						int cacheAppListHours = 24;
						try {
							cacheAppListHours = Integer
									.parseInt(getString(com.vallavex.hdlgdx.R.string.cache_time_applist));
						} catch (NumberFormatException e) {
						}
						// The confirm dialog appears only when this check passes; otherwise the
						// tap has no further effect here.
						if (CommonTool.checkCacheAndNetWork(parent.getContext(),
										urlAppList, cacheAppListHours,
										1, 0,
										0)) {
							goToAppShow(app_url, app_title);
						}
					}
				}

			}
		});
	}

	/**
	 * The dialog can be cancelled, so Back closes it. "立即下载" opens app_url with ACTION_VIEW, and
	 * "以后再说" only dismisses the dialog.
	 */
	public void goToAppShow(final String app_url, String app_title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(true);
		alert.setTitle("提示").setMessage("即将下载" + app_title + "...")
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(app_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

	protected void setAppListLV(final List<App> appList) {
		// This method is called from the loader thread, so all view and adapter work is posted to
		// the handler's thread.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				setProgressBar(0);
				if (appList != null && !appList.isEmpty()) {
					int summary_length = Integer.parseInt(getString(com.vallavex.hdlgdx.R.string.app_list_summary_length));
					for (int i = 0; i < appList.size(); i++) {
						App appData = appList.get(i);
						String title_cut = appData.app_title;
						String summary_cut = appList.get(i).app_summary;
						// For example, with a limit of 20 and a 30-character summary, the first 20
						// characters plus "..." are kept, 23 characters in all; the title is
						// stored back unchanged.
						if (summary_cut.length() > summary_length) {
							summary_cut = summary_cut.substring(0,summary_length)+"...";
						}
						appData.app_title = title_cut;
						appData.app_summary = summary_cut;
					}					
					// The new apps are appended to the list the adapter wraps, and
					// notifyDataSetChanged makes the ListView show them.
					AppList.this.appListData.addAll(appList);
					AppList.this.adapter.notifyDataSetChanged();
				} else {
					CommonTool.showToastTip(getApplicationContext(),
							"获取精品推荐列表出错，请点击菜单键刷新后重试!");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The Back key is handled entirely by UITool, and its return value is passed straight
			// back.
			return UITool.onBackButtonPressedAtTabIndex(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 添加一个菜单项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(
				com.vallavex.hdlgdx.R.drawable.menu_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The menu item was added without an id, so it is matched by its title text.
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			reloadUI(0);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 2 triggers a reload, and that reload reads the cache (isReadCache 1).
		if (requestCode == 2) {
			reloadUI(1);
		}
	}

	/**
	 * 重新加载界面
	 * 
	 * @param isReadCache
	 */
	protected void reloadUI(final int isReadCache) {
		// If the check fails, nothing is reset and the current list stays on screen.
		if (CommonTool.checkCacheAndNetWorkWithNetSetting(AppList.this,
				urlAppList, cacheAppListHours,
				0, 0, isReadCache)) {
			if (lvAppList.getCount() > 0) {
				lvAppList.removeAllViewsInLayout();
			}
			// Each reload gets a fresh list and adapter, so results from an earlier load are never
			// mixed into the new one.
			appListData = new ArrayList<App>();
			adapter = new AppListAdapter(AppList.this, appListData);

			lvAppList.setAdapter(adapter);
			// A load whose adapter was replaced by a later reload drops its result.
			final AppListAdapter loadAdapter = adapter;

			// 显示进度条
			AppList.this.setProgressBar(1);
			// The fetch and parse run off the UI thread; only setAppListLV touches the views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The raw JSON is also kept in the jsonAppListData field, which is written
					// from this worker thread.
					jsonAppListData = (String) FileTool.getUpdatedFileCache(
							urlAppList, cacheAppListHours, cacheAppListLocation,
							AppList.this, 0,
							isReadCache);
					List<App> appList = CommonTool.getAppListData(jsonAppListData);
					if (loadAdapter == AppList.this.adapter) {
						AppList.this.setAppListLV(appList);
					}
				}
			}).start();
		}
	}

	/**
	 * 改变进度条显示
	 * 
	 * @param mode
	 *            1：显示进度条 0：隐藏进度条
	 */
	protected void setProgressBar(int mode) {
		// Any mode other than 0 or 1 leaves the views unchanged.
		switch (mode) {
		case 0:
			this.progressBar.setVisibility(View.GONE);
			this.progressBarTip.setVisibility(View.GONE);
			this.lvAppList.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.progressBar.setVisibility(View.VISIBLE);
			this.progressBarTip.setVisibility(View.VISIBLE);
			this.lvAppList.setVisibility(View.GONE);
			break;
		}
	}

}
