/*
 * Shows one wiki's question threads as a paged list, lets the user open a thread, and lets them
 * post a new one. reloadUI resets the list and footer and starts page 1. onPageChanging builds the
 * page URL and runs LoadBindData, which fetches the page's JSON through the file cache in the
 * background and then appends rows or ends paging. The footer's button requests the next page
 * while mCanLoad is true. Posting picks one of three paths by login state and a stored tip flag,
 * then sends the fields through publishThread, which reloads the list on success.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.CommentThreadListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.CommentThread;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentThreadList extends Activity {
	private Button mButtonWendaCount;//问答总数
	
	private String mThreadListURL = null;
	private StringBuffer mSBThreadListURLPara = null;
	/**
	 * Total thread count taken from the JSON field recordCount; drives the header button text and
	 * the end-of-list checks.
	 */
	private int mThreadAllCount = 0;
	private int mThreadPagePerCount = 10;				//每页问答数
	/**
	 * Cache lifetime value handed unchanged to the file cache helpers together with
	 * mCacheThreadListLocation.
	 */
	private int mCacheThreadListHours = 0;
	private int mCacheThreadListLocation = -1;	//评论列表缓存文件存放位置
    
	/**
	 * One-based number of the next page to request; reset to 1 by reloadUI and advanced only after
	 * a non-empty page arrives.
	 */
	private int mThreadPageIndexGlobal = 0 ;	//当前加载页索引(全局)
	
	private String mBaikeId = null;
	
	ListView mLVThreadList = null;
	private CommentThreadListAdapter mCTLAdapter;
	
	private String cookieHDUserValue = null;
	private AlveLinLayout mIVAd;
	
	String app_baike_id = null;
	private String mJsonThreadListData = null;
	/**
	 * Backing list shared with mCTLAdapter; reloadUI swaps in a new list, so item clicks always
	 * read the list the current adapter shows.
	 */
	List<CommentThread> mThreadListData = new ArrayList<CommentThread>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_thread_list);
        
        LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav) ;        
        viewNavbarLayout.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById( R.id.layout_nav_wenda );
		// The sub-layout is detached from the inflated nav_bar before being added here, because
		// addView throws IllegalStateException for a view that still has a parent; the ad view
		// below is moved the same way.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		Button btn_baikemarket = (Button)viewNavbarIndexLayout.findViewById(R.id.button_baikemarket);
		btn_baikemarket.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UITool.dealButtonShujiaClick( (Activity)v.getContext() );
			}			
		});
		mButtonWendaCount = (Button)viewNavbarIndexLayout.findViewById(R.id.button_wenda_count);	//问答总数
		mButtonWendaCount.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the total count reloads from page 1 with flag 0, the same path the
				// refresh menu item takes.
				reloadUI(0);
			}
		});
		mIVAd = (AlveLinLayout)layout.findViewById(R.id.alvelin_layout);
		layout.removeView(mIVAd);
		viewNavbarLayout.addView(mIVAd);//广告加载
		
        //--初始化变量--
		mBaikeId = getString(R.string.app_baike_id);
		
		//检查用户是否有自动登录
		cookieHDUserValue = CommonTool.getGlobal("User", "hduser", this);
		// Auto-login is tried only when a stored hduser value exists; a failure is only logged,
		// and the screen still loads.
		if (cookieHDUserValue != null) {
			boolean flagAL = CommonTool.autoLogin(this);
			if (!flagAL) {
				Log.e(this.getClass().getName(), "自动登录失败");
			}
		}
		
		try{
			// If the resource string is not a valid integer, the field keeps its default of 10
			// rows per page.
			mThreadPagePerCount = Integer.parseInt(getString(R.string.thread_list_per_count));	
		}
		catch(NumberFormatException e){
			Log.e(this.getClass().getName(), e.getMessage(), e.fillInStackTrace());
		}
        
        // Default of 1 stays in place when cache_time_commentthreadlist does not parse.
        mCacheThreadListHours = 1;
        try{
			mCacheThreadListHours = Integer.parseInt( getString(R.string.cache_time_commentthreadlist) );
        }
		catch(NumberFormatException e){}
        
        //缓存文件存放位置
	    mCacheThreadListLocation = 1;
	    		
	    mLVThreadList = (ListView)findViewById(R.id.thread_list_lv);
	    
		// First load passes flag 1, while refresh and the footer button pass 0; the flag goes
		// unchanged to the cache helpers.
		reloadUI(1);

        mLVThreadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row sits at position equal to the data size, so this bound check also
				// ignores taps on the load-more footer.
				if (mThreadListData == null || position >= mThreadListData.size())return; 
				CommentThread commentThread = mThreadListData.get(position);
				if (commentThread == null)return; 

				Intent itent = new Intent(); 
                itent.setClass(view.getContext(), CommentThreadReplyList.class);
                Bundle bundle = new Bundle();
                AppParcelable parcelable = new AppParcelable(commentThread);
                bundle.putParcelable("THREAD_PARCELABLE", parcelable);
                itent.putExtras(bundle);
				((Activity)view.getContext()).startActivityForResult(itent, 0);
			}
        });

	    Button btnThread = (Button)findViewById(R.id.btn_thread);
	    btnThread.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText edThread =  (EditText)findViewById(R.id.edit_thread_content);
				// Blank input stops here with a tip, so no request is sent for empty content.
				if(TextUtils.isEmpty(edThread.getText())){//内容为空
					edThread.requestFocus();//获取焦点
					CommonTool.showToastTip(v.getContext(), "请输入要发表的主题内容");
				}
				else{ 
					// A non-null value means the user once ticked the checkbox in the login
					// dialog, so the dialog is skipped and the post goes out anonymously.
					String isShowTRLoginTip = CommonTool.getGlobal("Config", "isShowTRLoginTip", v.getContext());
					
					cookieHDUserValue = CommonTool.getGlobal("User", "hduser", v.getContext());
					// Three posting paths follow: no stored user and no stored flag shows a dialog
					// offering register, login or anonymous posting; no stored user with the flag
					// set posts anonymously at once; a stored user posts with their nick and an
					// hduser cookie.
					if(cookieHDUserValue == null) {//未登录情况
						if (isShowTRLoginTip == null) {
							final AlertDialog myDialog = new AlertDialog.Builder(v.getContext()).create();
							myDialog.show();
							/**使用myDialog.show()后，一定要放在myDialog.getWindow().setContentView的前面，等同于放在 myDialog.dismiss()的后面*/
							myDialog.getWindow().setContentView(R.layout.alert_submit_tr_content_window);
							TextView tvReg = (TextView)myDialog.findViewById(R.id.tv_reg);
							Button btnLogin = (Button)myDialog.findViewById(R.id.btn_login);
							Button btnAnonymous = (Button)myDialog.findViewById(R.id.btn_anonymous);
							CheckBox cbTipCancel = (CheckBox)myDialog.findViewById(R.id.cb_tip_cancel);
							tvReg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(v.getContext(), Register.class);
									startActivity(intent);
									myDialog.dismiss();
								}
							});
							btnLogin.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(v.getContext(), Login.class);
									startActivity(intent);
									myDialog.dismiss();
								}
							});
							btnAnonymous.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {								
									// The anonymous post sends a device id from getUUID as sid, a
									// fixed nickname, and no cookie.
									String strSid = CommonTool.getUUID( v.getContext() ) ;
									String strSnick = "Android手机用户";
									String strInputThreadContent = edThread.getText().toString().trim() ;
									String strPcode = "011501";
				
									List<NameValuePair> nvps = new ArrayList<NameValuePair>();
									nvps.add( new BasicNameValuePair("action", "saveCommentForLoginUser") ); 
									nvps.add( new BasicNameValuePair("sid", strSid) );
									nvps.add( new BasicNameValuePair("snick", strSnick) );
									nvps.add( new BasicNameValuePair("content", strInputThreadContent) );
									nvps.add( new BasicNameValuePair("baikeId", mBaikeId) );
									nvps.add( new BasicNameValuePair("pCode", strPcode) );
									nvps.add( new BasicNameValuePair("pUuid", "0") );
									
									publishThread(nvps, null);
									
									myDialog.dismiss();
								}
							});
							cbTipCancel.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {							
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// Only a checked box writes the flag; unchecking stores
									// nothing, so once written the dialog stays off for later
									// posts.
									if (isChecked) {
										CommonTool.setGlobal("Config", "isShowTRLoginTip", "1", buttonView.getContext());
									}
								}
							});
						}else{
							String strSid = CommonTool.getUUID( v.getContext() ) ;
							String strSnick = "Android手机用户";
							String strInputThreadContent = edThread.getText().toString().trim() ;
							String strPcode = "011501";
		
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add( new BasicNameValuePair("action", "saveCommentForLoginUser") ); 
							nvps.add( new BasicNameValuePair("sid", strSid) );
							nvps.add( new BasicNameValuePair("snick", strSnick) );
							nvps.add( new BasicNameValuePair("content", strInputThreadContent) );
							nvps.add( new BasicNameValuePair("baikeId", mBaikeId) );
							nvps.add( new BasicNameValuePair("pCode", strPcode) );
							nvps.add( new BasicNameValuePair("pUuid", "0") );
							
							publishThread(nvps, null);
						}
					} else {
						String strSid = CommonTool.getUUID( v.getContext() ) ;
						String strSnick = CommonTool.getGlobal( "User", "userNick" , v.getContext());
						String strInputThreadContent = edThread.getText().toString().trim() ;
						String strPcode = "011501";
	
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add( new BasicNameValuePair("action", "saveCommentForLoginUser") ); 
						nvps.add( new BasicNameValuePair("sid", strSid) );
						nvps.add( new BasicNameValuePair("snick", strSnick) );
						nvps.add( new BasicNameValuePair("content", strInputThreadContent) );
						nvps.add( new BasicNameValuePair("baikeId", mBaikeId) );
						nvps.add( new BasicNameValuePair("pCode", strPcode) );
						nvps.add( new BasicNameValuePair("pUuid", "0") );
						
		                // The cookie carries the stored hduser value so the post is tied to the
		                // logged-in account; its expiry is set 30 days from now.
		                Calendar cal = Calendar.getInstance();
		                cal.add(Calendar.DATE, 30);//30天有效期
		                BasicClientCookie cookie = new BasicClientCookie("hduser",cookieHDUserValue);
		                cookie.setDomain(".wiki-portal.example");
		                cookie.setPath("/");
		            	cookie.setExpiryDate( cal.getTime() );
		            	
		            	List<Cookie> cookieList = new ArrayList<Cookie>();
		            	cookieList.add(cookie);

		            	publishThread(nvps, cookieList);
					}
				}				
			}
		});
	}
	// 定义菜单项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh handler below matches this item by its title text, so both strings must stay
		// equal.
		menu.add("刷新").setIcon(R.drawable.menu_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	// 定义菜单动作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(TextUtils.equals(item.getTitle(), "刷新")) {
			reloadUI(0);
		}
		return true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 triggers a reload, and it uses flag 1; the thread activities in this
        // class are started with code 0.
        if(requestCode == 2){
            reloadUI(1);
        }
    }
	
	/**
	 * Set false once the last page is known, which makes onPageChanging do nothing until reloadUI
	 * sets it true again.
	 */
	private boolean mCanLoad;
	View mLVThreadListFooterView;
	private View loadMoreButton;
	private View progressBar;
	private View progressBarTip;
	
	/**
	 * Does nothing without a network connection, leaving the current list in place.
	 */
	private void reloadUI(int isReadCache){
		if (CommonTool.checkNetWorkStatus(this)){
			// Removes any existing footer first, so setFooterView never leaves two footers on the
			// list.
			if (mLVThreadList.getFooterViewsCount() > 0)setProgressBarVisible(-1);
			if (mLVThreadList.getCount() > 0)mLVThreadList.removeAllViewsInLayout();
            mThreadListData = new ArrayList<CommentThread>();
		    mCTLAdapter = new CommentThreadListAdapter(this, mThreadListData);
            
            // The new footer's load-more button always passes flag 0, whatever flag this reload
            // was called with.
            this.setFooterView(0);//须在setAdapter之前添加FooterView
			mLVThreadList.setAdapter(mCTLAdapter);
			mCTLAdapter.notifyDataSetChanged();
			
			mCanLoad = true;
			mThreadPageIndexGlobal = 1;
			onPageChanging(isReadCache);
		}
	}
	
    /**
     * Must run before getData, which reads mThreadListURL; with page 2 and page size 10 the query
     * is baikeId=<id>&pageNow=2&pageSize=10.
     */
    void getCommentURLPara(){
		mSBThreadListURLPara = new StringBuffer();
		mSBThreadListURLPara.append("baikeId=" + this.mBaikeId);
		mSBThreadListURLPara.append("&pageNow=" + this.mThreadPageIndexGlobal);
		mSBThreadListURLPara.append("&pageSize=" + this.mThreadPagePerCount);
 		mThreadListURL = CommonTool.getIntefaceURL(5, mSBThreadListURLPara.toString());
    }
    
	// 把数据加载放到线程
	public class LoadBindData extends AsyncTask<Integer, Integer, String> {
		/**
		 * Page size and index are captured when the task is created, so later changes to the
		 * global page number do not affect this task's end checks.
		 */
		private int pageSize;
		private int pageIndex;
		/**
		 * Written on the background thread and read in onPostExecute, after doInBackground has
		 * returned.
		 */
		private List<CommentThread> threadList;

		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Brings back the load-more button before the branches below decide whether the footer
			// should be removed.
			setProgressBarVisible(0);
			String info_tip = CommonTool.dealNetworkError( mJsonThreadListData );
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else if (mThreadAllCount == 0) {
				CommonTool.showToastTip( CommentThreadList.this , "问答列表为空!");
				setProgressBarVisible(-1);
			} else if (threadList != null && !threadList.isEmpty()) {
				mButtonWendaCount.setText( String.valueOf(mThreadAllCount) );
				mThreadListData.addAll( threadList );
				mCTLAdapter.notifyDataSetChanged();
				int threadCurListCount = threadList.size();
				// Scrolls to the top only when the task was created with page index 0.
				if (pageIndex == 0) {	
                    mLVThreadList.setSelection(0);
				}
				// getCount includes the footer row, hence the minus one; with recordCount 20 and
				// page size 10, after page 2 the list holds 20 rows plus the footer, 21 - 1 equals
				// 20, and paging stops.
				if (pageIndex > 0 && mThreadAllCount == mLVThreadList.getCount() - 1) {
					mCanLoad = false;
					setProgressBarVisible(-1);
				}
				// A short page also ends paging: with recordCount 25, page 3 returns 5 rows, 5 is
				// below 10, so the footer is removed.
				if (mThreadAllCount < mThreadPagePerCount || threadCurListCount < mThreadPagePerCount) {
					mCanLoad = false;
					setProgressBarVisible(-1);
				}
			} else {
				// An empty or unparsable page with a non-zero total ends paging and tells the user
				// there are no more threads.
				mCanLoad = false;
				setProgressBarVisible(-1);
				CommonTool.showToastTip(getApplicationContext(), "无更多问答");
			}
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// Switches the footer to the spinner through onProgressUpdate before the blocking
			// fetch starts.
			publishProgress(1);
			threadList = getData(pageSize, pageIndex, params[0] );
			if (threadList != null && threadList.size() > 0) {
				mCanLoad = true;
				// The page number advances only on a non-empty result, so a failed fetch retries
				// the same page on the next tap.
				mThreadPageIndexGlobal++;
				return "OK";
			}
			else return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			setProgressBarVisible( values[0] );
		}
	}

	public List<CommentThread> getData(int pageSize, int pageIndex , int isReadCache) {
		// Reads the URL built by getCommentURLPara; the JSON is kept in a field so onPostExecute
		// can check it for network errors.
		mJsonThreadListData = (String)FileTool.getUpdatedFileCache(mThreadListURL, mCacheThreadListHours, mCacheThreadListLocation, this, 0, isReadCache);
		// Parses the total before the rows, so onPostExecute sees the count for this same
		// response.
		dealThreadAllCount(mJsonThreadListData);
		return CommonTool.getCommentThreadListData(mJsonThreadListData);
	}
	
	// 基于页索引的分页加载
	public void onPageChanging(int isReadCache) {
		if (mCanLoad) {
			getCommentURLPara();
			// Starts the task only when this helper approves the cache and network state;
			// otherwise the tap or reload does nothing further.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(this, mThreadListURL, mCacheThreadListHours, mCacheThreadListLocation, 0, isReadCache)){
				LoadBindData load = new LoadBindData(mThreadPagePerCount,mThreadPageIndexGlobal);
				load.execute(isReadCache);
			}
		}
	}
	
	protected void dealThreadAllCount(String jsonDataThreadList){
		// Null, empty or the NETWORK_ERROR marker reset the total to 0, and unparsable JSON does
		// the same.
		if (jsonDataThreadList != null && !TextUtils.isEmpty(jsonDataThreadList) && jsonDataThreadList.equals( "NETWORK_ERROR" ) ==false ) {
			try {
				JSONObject jsonThreadListCount = new JSONObject(jsonDataThreadList);
				// A JSON object without recordCount leaves the previous total unchanged.
				if (jsonThreadListCount.isNull("recordCount") == false) {
					mThreadAllCount = jsonThreadListCount.getInt("recordCount");
				}
			} catch (JSONException e) {
				mThreadAllCount = 0;
			}
		} else {
			mThreadAllCount = 0;
		}
	}
	
	/**
	 * Opens ArticleShow for one thread, passing it under a different bundle key than the item
	 * click uses for CommentThreadReplyList.
	 */
	public void goToCommentThreadShow(CommentThread thread) {
		Intent itent = new Intent(); 
        itent.setClass(CommentThreadList.this, ArticleShow.class);
        Bundle bundle = new Bundle();
        AppParcelable parcelable = new AppParcelable(thread);
        bundle.putParcelable("COMMENT_THREAD_PARCELABLE", parcelable);
        itent.putExtras(bundle);
		
       	startActivityForResult(itent, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled by UITool, whose return value decides whether the key counts as
			// consumed.
			return UITool.onBackButtonPressedAtTabIndex(this);//应用退出时需要确定是哪个Tabindex
		}
		return super.onKeyDown(keyCode, event);
	}
	
    //-------点击"更多"加载分页-------
	private void setFooterView(final int isReadCache) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// A new footer view and new child references are made on each call, replacing those used
		// by setProgressBarVisible.
		mLVThreadListFooterView = mInflater.inflate(R.layout.comment_thread_list_lv_footer, null, false);
		progressBar = mLVThreadListFooterView.findViewById(R.id.lv_foot_loading_pb);
		progressBarTip = mLVThreadListFooterView.findViewById(R.id.lv_foot_loading_tip);
		loadMoreButton = mLVThreadListFooterView.findViewById(R.id.lv_foot_btn_more);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPageChanging(isReadCache);
			}
		});	
		mLVThreadList.addFooterView(mLVThreadListFooterView);
	}
	/**
	 * 设置进度条是否显示
	 * 
	 * @param isShow
	 */
	public void setProgressBarVisible(int isShow) {
		// Modes: -1 removes the footer and clears its reference, 0 shows the load-more button, 1
		// shows the spinner and tip; other values change nothing.
		switch (isShow) {
		case -1:
			// The null check makes repeated removals harmless, since several end branches in
			// onPostExecute can ask for removal in the same pass.
			if (mLVThreadListFooterView != null) {
				mLVThreadList.removeFooterView(mLVThreadListFooterView);
				mLVThreadListFooterView = null;
			}
			break;
		case 0:
			loadMoreButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
			break;
		}
	}
	protected void publishThread(List<NameValuePair> nvps, List<Cookie> cookieList) {
		// Looked up on the main thread before the task starts, so onPostExecute can refocus or
		// clear this same field.
		final EditText edThread =  (EditText)findViewById(R.id.edit_thread_content);		 	
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return CommonTool.postDataToUrl("http://comment.wiki-portal.example/commentDataForBaike.do", CommentThreadList.this, nvps, cookieList);
			}

			@Override
			protected void onPostExecute(String strRet) {
				// A null result from judgeNetworkError means the reply is not a network error;
				// otherwise dealNetworkError turns it into the tip text.
				if (CommonTool.judgeNetworkError(strRet) == null) {
					try {
						JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
						// Both flag and msg must be present; a reply missing either is shown as a
						// busy message and nothing is cleared.
						if (jsonobjSaveNoLogin != null && jsonobjSaveNoLogin.isNull("flag") == false && jsonobjSaveNoLogin.isNull("msg") == false) {
							String strMsg = jsonobjSaveNoLogin.getString("msg");
							int intFlag = jsonobjSaveNoLogin.getInt("flag");
							// Flag 0 means the server refused the post: its message is shown and
							// the typed text is kept for editing.
							if(intFlag == 0){//发布失败
								CommonTool.showToastLongTip(CommentThreadList.this, strMsg);
								edThread.requestFocus();//获取焦点
								return;
							}
							else{//发布成功的
								CommonTool.showToastLongTip(CommentThreadList.this, "发表提问成功");
								// Success reloads from page 1 with flag 0 and then falls through
								// to hide the keyboard and clear the input.
								reloadUI(0);
							}
						} else {
							CommonTool.showToastLongTip(CommentThreadList.this, "系统忙，请稍候再试！");
							return;
						}
					} catch (JSONException e) {
						Log.e(CommentThreadList.class.getName(), e.getMessage(), e.fillInStackTrace());
						CommonTool.showToastLongTip(CommentThreadList.this, "系统忙，请稍候再试！");				
						return;
					}
				} else {
					CommonTool.showToastLongTip(CommentThreadList.this, CommonTool.dealNetworkError(strRet));
					return;
				}
				// Only the success path reaches this point, since every failure branch above
				// returns early and keeps the text.
				InputMethodManager imm; // 收键盘
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edThread.getWindowToken(), 0);
				edThread.setText("");
			}
		}.execute();
	}	
}
