/*
 * Shows a paged list of new articles for one wiki id, loading one page at a time from a cache or
 * the network and appending it above a "more" footer. reloadUI clears everything and starts at
 * page 0. onPageChanging builds the URL for pageIndexGlobal and runs a LoadBindData task: its
 * background step calls getData, and its post step merges unseen articles into mArtListNewData and
 * mArtListNewIdData. The canLoad flag gates new page requests. The footer is removed once the
 * count from the JSON is reached or a page comes back short. Tapping a row opens ArticleShow with
 * that article, all ids and the row position.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.ArticleListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListNew extends Activity {
	/**
	 * Gates onPageChanging: cleared when a task starts or the end of the list is reached, and set
	 * again by reloadUI and whenever a page result arrives.
	 */
	private boolean canLoad;
	// 每页显示数
	static int artPagePerCount = 0;

	// 自定义的子class
	public class LoadBindData extends AsyncTask<Integer, Integer, String> {
		/**
		 * Page number this task asked for, fixed at construction, so doInBackground raising
		 * pageIndexGlobal does not change it.
		 */
		private int pageIndex;
		@SuppressWarnings("unused")
		private int pageSize;
		/**
		 * Articles parsed in doInBackground and read in onPostExecute; null or empty when the
		 * fetch or parse gave nothing.
		 */
		private List<Article> artList;

		// 构造函数
		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		// 实现类的预执行方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		// 实现类的后执行方法
		@Override
		protected void onPostExecute(String result) {
			// Switches the footer from the spinner back to the more button before the result is
			// judged; a later -1 may still remove the footer.
			setProgressBarVisible(0);
			// the next page may be asked for again, also after a failed one
			canLoad = true;
			//处理网络错误提示
			String info_tip = CommonTool.dealNetworkError(jsonArtNewListData);
			// A non-null tip means the raw JSON held a network error, so nothing is merged and
			// artAllCount is not looked at.
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			}
			else {
				// dealArtAllCount also sets 0 for empty, error or unparsable JSON, so all of these
				// cases end the list here, not only a real zero count.
				if(artAllCount == 0) {
					// 文章列表为空
					CommonTool.showToastTip(ArticleListNew.this, "文章列表为空!");
					setProgressBarVisible(-1);
				}
				else {
					//当artList不为空时才加入;否则认为异常，提示用户再次获取
					if (artList != null && !artList.isEmpty()) {
						int intArtListLength = artList.size();
						for (int i = 0; i < intArtListLength; i++) {
							Article art = artList.get(i);
							art.setArt_is_fav_show(0);	// 不显示收藏图标
							ArticleId artid = new ArticleId();
							artid.setArt_id(art.getArt_id());
							// 如果原列表中不存在; an article that moved onto the next page is shown once, so rows and ids keep the same positions
							if (!mArtListNewIdData.contains(artid)) {
								mArtListNewIdData.add(artid);
								mArtListNewData.add(art);
							}
						}
						adapter.notifyDataSetChanged();

						int artCurListCount = artList.size();
						if (pageIndex == 0)
						{
							// Only the first page scrolls back to the top, as after a reload.
							lvArtList.setSelection(0);
						}
						
						// getCount includes the footer row, hence the minus one: with 25 articles
						// in all and 25 rows shown, 26 - 1 == 25 and loading stops.
						if (pageIndex > 0 
								&& artAllCount == (lvArtList.getCount() - 1))
						{
							canLoad = false;
							setProgressBarVisible(-1);
						}
						// A page shorter than the page size is the last one: with 10 per page,
						// either a page of 5 or a total of 7 removes the footer.
						if (artAllCount < artPagePerCount
								|| artCurListCount < artPagePerCount) {
							canLoad = false;
							setProgressBarVisible(-1);
						}
					}
					else{
						CommonTool.showToastTip(getApplicationContext(), "获取更多文章出错，请点击菜单键刷新后重试!");
					}
				}
			}
		}

		// 后台运行的方法
		@Override
		protected String doInBackground(Integer... params) {
			// Value 1 reaches onProgressUpdate on the UI thread and shows the spinner.
			publishProgress(1);
			// params[0] is the cache flag given to execute; getData hands it on to FileTool.
			artList = getData(pageSize, pageIndex, params[0]);
			if(artList != null && artList.size()>0)
			{
				canLoad = true;
				// Advances the shared page counter only on a non-empty page, so after a failed
				// page the next tap asks again at the same start offset.
				pageIndexGlobal++;
				return "OK";
			}
			else {
				return null;
			}
		}

		// 显示进度条方法
		@Override
		protected void onProgressUpdate(Integer... values) {
			setProgressBarVisible(values[0]);
		}
	}

	// 列表实体类
	List<Article> mArtListNewData = new ArrayList<Article>();
	/**
	 * Ids of the rows in mArtListNewData, in the same order; used to skip duplicates and handed to
	 * ArticleShow together with the row position.
	 */
	List<ArticleId> mArtListNewIdData = new ArrayList<ArticleId>();

	String artListPara = null;
	String artListParaTemplet = null;

	// 列表显示对象
	ListView lvArtList = null;
	// App wiki id
	String app_baike_id = null;
	int cacheArtListHours = 0;
	int cacheArtListLocation = -1;
	// 文章总数
	int artAllCount = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artlist);
		LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The whole nav bar layout is inflated only to take two of its views. Each is removed from
		// its inflated parent before addView, because a view that still has a parent cannot be
		// added elsewhere.
		LinearLayout ViewNavbar = (LinearLayout) inflater.inflate(
                R.layout.nav_bar, null);
		
		View viewNavbarIndexLayout = ViewNavbar.findViewById(R.id.layout_nav_art_new_list);
		ViewNavbar.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		
		Button btn_baikemarket = (Button) viewNavbarIndexLayout.findViewById(R.id.button_baikemarket);
		btn_baikemarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UITool.dealButtonShujiaClick((Activity) v.getContext());
			}
		});
		
		Button btn_refresh = (Button)viewNavbarIndexLayout.findViewById(R.id.button_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadUI(0);
			}
		});
		
		mIVAd = (AlveLinLayout)ViewNavbar.findViewById(R.id.alvelin_layout);
		ViewNavbar.removeView(mIVAd);
		viewNavbarLayout.addView(mIVAd);
		
		app_baike_id = this.getString(R.string.app_baike_id);
		
		String artCountStr = this.getString(R.string.art_list_per_count);
		// Throws NumberFormatException if the resource is not an integer; unlike the cache hours
		// there is no fallback.
		artPagePerCount = Integer.parseInt(artCountStr);
		
		// The default of 1 hour stays when the resource string is not a number.
		cacheArtListHours = 1;
		try {
			cacheArtListHours = Integer.parseInt(this
					.getString(R.string.cache_time_newartlist));
		} catch (NumberFormatException e) {
		}
		
		cacheArtListLocation = 0;
		artListParaTemplet = "baike_id=" + app_baike_id;

		lvArtList = (ListView) this.findViewById(R.id.art_list_lv);
		// The first load passes 1 as the cache flag; the refresh button and the menu pass 0.
		reloadUI(1);

		lvArtList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the footer, so a footer tap opens
				// nothing.
				if (mArtListNewData != null && position < mArtListNewData.size()) {
					int artId = mArtListNewData.get(position).getArt_id();
					if (artId != -1) {
						String artPara = "baike_id=" + app_baike_id + "&article_id=" + artId;
						String urlArtShow = CommonTool.getIntefaceURL(
								3, artPara);
						int cacheArtHours = 1;
						try {
							cacheArtHours = Integer.parseInt(getString(R.string.cache_time_art));
						} catch (NumberFormatException e) {
						}
						// Opens the article only when this check passes for its URL, using the
						// article cache hours.
						if (CommonTool.checkCacheAndNetWorkWithNetSetting(
								parent.getContext(), urlArtShow, cacheArtHours, 1, 0,1)) {
							goToArtShow(mArtListNewData.get(position), position);
						}				
					}
				}
			}
		});

	}
	
	public List<Article> getData(final int pageSize, final int pageIndex,
			int isReadCache) {
		// Runs on the task's background thread and keeps the raw JSON in jsonArtNewListData, which
		// onPostExecute later checks for a network error.
		jsonArtNewListData = (String) FileTool.getUpdatedFileCache(
				urlArtNewList, cacheArtListHours, cacheArtListLocation, this, 0,isReadCache);
		dealArtAllCount(jsonArtNewListData);
		return CommonTool.getArtListData(jsonArtNewListData);
	}
	
	public void onPageChanging(int isReadCache) {
		if (canLoad) {
			this.initPageDepartPara();
			// The URL was rebuilt just above for pageIndexGlobal, so this check covers the page
			// about to be loaded.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtNewList, cacheArtListHours, cacheArtListLocation, 0,isReadCache))
			{
				// Each task is bound to the page that was current when it was created;
				// doInBackground raises the counter afterwards.
				LoadBindData lbd = new LoadBindData(artPagePerCount, pageIndexGlobal);
				// a second tap before this page is in asks for nothing
				canLoad = false;
				lbd.execute(isReadCache);
			}
		}
	}

	protected void dealArtAllCount(String jsonDataArtList) {
		// Null, empty and the NETWORK_ERROR marker all count as zero articles.
		if (jsonDataArtList == null || TextUtils.isEmpty(jsonDataArtList)
				|| TextUtils.equals(jsonDataArtList, "NETWORK_ERROR")) {
			artAllCount = 0;
		} else {
			try {
				JSONObject jsonArtTemp = new JSONObject(jsonDataArtList);
				JSONObject jsonObjArt = jsonArtTemp.getJSONObject("value");
				// Expects an object shaped like {"value":{"count":N}}; a missing key or bad JSON
				// also yields 0.
				artAllCount = jsonObjArt.getInt("count");
			} catch (JSONException e) {
				artAllCount = 0;
			}
		}
	}

	public void goToArtShow(Article art, int position) {
		Intent itent = new Intent();
		itent.setClass(this, ArticleShow.class);
		Bundle bundle = new Bundle();
		AppParcelable parcelable = new AppParcelable(art);
		bundle.putParcelable("ART_PARCELABLE", parcelable );
		AppParcelable parcelable1 = new AppParcelable(mArtListNewIdData);
		bundle.putParcelable("ART_ID_LIST",parcelable1);
		bundle.putInt("ART_POSITION", position);
		itent.putExtras(bundle);
		// Request code 0 is not the code 2 that onActivityResult reloads on, so coming back from
		// ArticleShow leaves the list as it is.
		this.startActivityForResult(itent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return UITool.onBackButtonPressedAtTabIndex(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 每页更新的底部
	View footerView;     
	private View progressBar;
	private View progressBarTip;
	private View loadMoreButton;
	
	/**
	 * A new footer is built on each reload, and its more button keeps the cache flag of the reload
	 * that created it.
	 */
	private void setFooterView(final int isReadCache)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.artlist_lv_footer, null, false);
        
        progressBar = footerView.findViewById(R.id.lv_foot_loading_pb);
        progressBarTip = footerView.findViewById(R.id.lv_foot_loading_tip);
        loadMoreButton = footerView.findViewById(R.id.lv_foot_btn_more);
        
        loadMoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPageChanging(isReadCache);
			}
		});
        // Added before setAdapter in reloadUI, since older ListView versions accept footers only
        // before an adapter is set.
        lvArtList.addFooterView(footerView);	
	}
	
	/**
	 * -1 removes the footer until the next reload; 1 shows the spinner and hides the button; 0
	 * does the reverse; other values do nothing.
	 */
	public void setProgressBarVisible(int isShow) {
		switch (isShow) {
		case -1:
			if(footerView != null)
			{
				lvArtList.removeFooterView(footerView);
				// Nulling the reference makes a second -1 do nothing.
				footerView = null;
			}
			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
			break;
		case 0:
			loadMoreButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			break;
		}
	}
	
	protected void reloadUI(int isReadCache) {
		if(CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtNewList, cacheArtListHours, cacheArtListLocation, 0,isReadCache))
			{
				// Drops the old footer first, so only the footer built below is attached.
				if(lvArtList.getFooterViewsCount() > 0)
				{
					setProgressBarVisible(-1);
				}
				if (lvArtList.getCount() > 0) {
					lvArtList.removeAllViewsInLayout();
				}
				mArtListNewData = new ArrayList<Article>();
				mArtListNewIdData = new ArrayList<ArticleId>();
				adapter = new ArticleListAdapter(this, mArtListNewData);
				setFooterView(isReadCache);
				lvArtList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				canLoad = true;
				// Starts again from page 0 with loading allowed, then fetches that page straight
				// away.
				pageIndexGlobal = 0;
				onPageChanging(isReadCache);
			}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.menu_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			this.reloadUI(0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2)
		{
			this.reloadUI(1);
		}
	}

	private AlveLinLayout mIVAd;
	ArticleListAdapter adapter;

	String jsonArtNewListData = null;
	int pageIndexGlobal = 0;
	private String urlArtNewList = null;

	private void initPageDepartPara()
	{
		// For 10 per page and pageIndexGlobal 2 this gives start=20&limit=10.
		artListPara = artListParaTemplet + "&start=" + artPagePerCount * pageIndexGlobal + "&limit=" + artPagePerCount;
		urlArtNewList = CommonTool.getIntefaceURL(2, artListPara);		
	}
}
