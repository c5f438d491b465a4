/*
 * Shows five activities as tabs of a TabActivity, switched through a RadioGroup of buttons rather
 * than the tab indicators. onCreate builds one content Intent per tab, makes this activity the
 * checked-change listener of every radio button, then adds the tabs. A tag string such as
 * "index_tab" ties a tab to its radio button, so the same tag must appear in buildTabActivity,
 * setCurTab and onCheckedChanged. onStart can jump to the tab named in the launching intent's
 * "tab_tag" extra, and it finishes the activity when "exit_flag" is 1. Options-menu items are told
 * apart by their title text, and the login/logout item's title follows CommonTool.isLogin.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.mobclick.android.MobclickAgent;

/** 底部tab的 widget */
public class TabWidget extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The content intents are created in onCreate before setupIntent runs, because buildTabSpec
	 * passes them to setContent and would otherwise get null.
	 */
	private Intent mIndex;
	private Intent mCategory;
	private Intent mArtListNew;
	private Intent mAppRecommend;
	/**
	 * Set by setupIntent, onStart and switchTab. onCheckedChanged dereferences it, so it must be
	 * set before any radio change is handled.
	 */
	private TabHost mHost;

	private Intent mCommentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indextabs);
		mIndex = new Intent(this, com.welnetro.androidbaike.IndexForImage.class);
		mCategory = new Intent(this, ArticleClassifyList.class);
		mArtListNew = new Intent(this, ArticleListNew.class);
		mAppRecommend = new Intent(this, AppList.class);
		mCommentList = new Intent(this, CommentThreadList.class);
		
		// Listeners are attached before the tabs exist, which works because they only fire on
		// later check changes, after setupIntent has set mHost.
		initRadios();
		setupIntent();
	}
	
	public void setAD(Activity activity) {
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs on every start, so the tab named in the launching intent is selected again
		// each time the activity returns to the foreground.
		String tab_tag = getIntent().getStringExtra("tab_tag");
		if (tab_tag != null) {
			mHost = getTabHost();
			setCurTab(mHost, tab_tag);
		}
		
		// 判断标识，是否 finish 掉当前 Activity
		int exit_flag = getIntent().getIntExtra("exit_flag", 0);
		// A missing extra reads as 0, so the activity closes only when a caller explicitly passes
		// exit_flag 1.
		if (exit_flag == 1)
			finish();

	}

	/**
	 * Selects the tab, then checks the matching radio button. That check fires onCheckedChanged,
	 * which selects the same tab again. An unknown tag leaves the radio group as it was.
	 */
	private void setCurTab(TabHost tabHost, String tab_tag) {
		tabHost.setCurrentTabByTag(tab_tag);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_index);
		if ("index_tab".equals(tab_tag)) {
			rg.check(R.id.rb_index);
		} else if ("cat_tab".equals(tab_tag)) {
			rg.check(R.id.rb_category);
		} else if ("artlist_tab".equals(tab_tag)) {
			rg.check(R.id.rb_artlist_new);
		} else if ("commentlist_tab".equals(tab_tag)) {
			rg.check(R.id.rb_commentlist);
		} else if ("applist_tab".equals(tab_tag)) {
			rg.check(R.id.rb_app_recommend);
		}
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.rb_index))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_category))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_artlist_new))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_commentlist))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_app_recommend))
				.setOnCheckedChangeListener(this);

	}

	private void setupIntent() {
		mHost = getTabHost();
		buildTabActivity("index_tab", mHost);

		buildTabActivity("cat_tab", mHost);

		buildTabActivity("artlist_tab", mHost);
		
		buildTabActivity("commentlist_tab", mHost);

		buildTabActivity("applist_tab", mHost);

	}

	/**
	 * Maps a tag to its icon and content intent. An unknown tag adds nothing. The order of calls
	 * in setupIntent sets the tab indexes, so index_tab is tab 0 and applist_tab is tab 4.
	 */
	private void buildTabActivity(String tab_tag, TabHost tabHost) {
		if ("index_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec("index_tab",
					R.string.string_empty, R.drawable.index_tab_btn_1_n,
					mIndex));
		} else if ("cat_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec("cat_tab",
					R.string.string_empty, R.drawable.index_tab_btn_2_n,
					mCategory));
		} else if ("artlist_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec("artlist_tab",
					R.string.string_empty, R.drawable.index_tab_btn_3_n,
					mArtListNew));
		} 
		else if ("commentlist_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec("commentlist_tab",
					R.string.string_empty, R.drawable.index_tab_btn_4_n,
					mCommentList));
		} 
		else if ("applist_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec("applist_tab",
					R.string.string_empty, R.drawable.index_tab_btn_5_n,
					mAppRecommend));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The RadioGroup also reports the button it unchecks, with isChecked false; ignoring that
		// call keeps each switch to one tab change.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_index:
				mHost.setCurrentTabByTag("index_tab");
				break;
			case R.id.rb_category:
				mHost.setCurrentTabByTag("cat_tab");
				break;
			case R.id.rb_artlist_new:
				mHost.setCurrentTabByTag("artlist_tab");
				break;
			case R.id.rb_commentlist:
				mHost.setCurrentTabByTag("commentlist_tab");
				// 友盟统计 点击
				MobclickAgent.onEvent(this, "comment_list_click");
				break;
			case R.id.rb_app_recommend:
				mHost.setCurrentTabByTag("applist_tab");
				break;
			}
		}
	}

	/**
	 * The indicator gets an empty label, so each tab shows only its drawable icon.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return mHost
				.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Built in this order: favourites, then login or logout depending on the current state,
		// then items inflated from menu_common. Inflated items only do something if their titles
		// equal the strings tested in onOptionsItemSelected.
		menu.add("我的收藏").setIcon(R.drawable.menu_star);
		if (CommonTool.isLogin(this)) {
			menu.add("注销").setIcon(R.drawable.menu_logout);
		} else {
			menu.add("登录").setIcon(R.drawable.menu_login);
		}
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_common, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Items are matched by title text, not by id, so changing a title string in the menu
		// breaks its handling here.
		CharSequence item_title = item.getTitle();
			
			if (TextUtils.equals(item_title, "关于")) {
			Intent intent = new Intent();
			intent.setClass(this, com.welnetro.androidbaike.About.class);
			startActivity(intent);
		} else if (TextUtils.equals(item_title, "登录")) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
		} else if (TextUtils.equals(item_title, "注销")) {
			// The title changes only when logoff reports success, so a failed logout leaves the
			// item as "注销".
			boolean result_flag = CommonTool.logoff(this);
			if (result_flag) {
				
				CommonTool.showToastTip(this, "注销成功");
				
				item.setTitle("登录").setIcon(R.drawable.menu_login);
			}
		} 
		else if (TextUtils.equals(item_title, "我的收藏")) {
			Intent intent = new Intent();
			intent.setClass(this, ArticleFavList.class);
			startActivity(intent);
		}
		
		else if (TextUtils.equals(item_title, "反馈")) {
			//友盟统计
			MobclickAgent.openFeedbackActivity(this);
		}
		
		else if (TextUtils.equals(item_title, "退出")) {
			finish();
		} 
		
		// Returns true for every item, including titles that match no branch.
		return true;
	}
	
	/**
	 * Lets other code switch tabs by tag; the TabHost is fetched again before use.
	 */
	public void switchTab(String tab_tag) {
		mHost = getTabHost();
		setCurTab(mHost, tab_tag);
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Runs before each time the menu is shown. It finds the first item whose title is login or
		// logout and sets its title and icon from the current login state. The break stops after
		// that one item.
		if (menu != null) {
			int menu_size = menu.size();
			for (int i = 0; i < menu_size; i++) {
				MenuItem mi = menu.getItem(i);
				if (TextUtils.equals("登录", mi.getTitle()) || TextUtils.equals("注销", mi.getTitle())) {
					if (CommonTool.isLogin(this)) {
						mi.setTitle("注销").setIcon(R.drawable.menu_logout);
					}
					else {
						mi.setTitle("登录").setIcon(R.drawable.menu_login);
					}
					break;
				}
			}
		}
				
		
		return super.onPrepareOptionsMenu(menu);
	}
	
}
