/*
 * Shows a web comment page for this app's wiki id in a WebView, with a spinner while it loads.
 * onCreate appends the id to the URL, keeps links inside the view, turns script alerts into
 * dialogs and sets a stored or default cookie for the URL before the first load. reloadUI runs at
 * start, from the menu and on a result with request code 2. It does nothing without a network;
 * otherwise it shows the spinner and has setCommentListWV replace it with the page on the UI
 * thread.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.UITool;

public class CommentList extends Activity {
	private static final String TAG = "CommentListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentlist);
		
		String baikeId = this.getString(R.string.app_baike_id);
		// Appended once per activity instance and before setCookie, so the cookie is set for the
		// same URL that is later loaded.
		commentListURL = commentListURL + "&id=" + baikeId;

		wvCommentList = (WebView) findViewById(R.id.wv_commentlist);
		pb = findViewById(R.id.commentlist_loading_pb);
		pb_text = findViewById(R.id.commentlist_loading_tip);
		
		WebViewClient clwvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same view and returns true, so no other browser app is
				// opened.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				CommonTool.showToastTip(CommentList.this, "系统忙，请稍后访问!");
				Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： "
						+ description);
			}
		};

		wvCommentList.setWebViewClient(clwvc);
		WebChromeClient clwcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Builder builder = new Builder(CommentList.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming the result lets the page's script continue after the
								// alert; the dialog cannot be cancelled, so OK is the only way
								// out.
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		};
		wvCommentList.setWebChromeClient(clwcc);

		ws = wvCommentList.getSettings();
		// Scripts run for the comment page, local files are off, and nothing is served from cache,
		// so each load goes to the network.
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不读缓存

		setCookie();
		this.reloadUI();
	}

	// 设置wv
	private Handler handler = new Handler();
	protected void setCommentListWV() {
		// Called from the worker thread in reloadUI; posting moves all view changes and the page
		// load onto the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pb.setVisibility(View.GONE);
				pb_text.setVisibility(View.GONE);
				wvCommentList.loadUrl(commentListURL);
				wvCommentList.setVisibility(View.VISIBLE);
				wvCommentList.requestFocus(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// Back first walks the WebView history, and only at its start goes to the tab-level
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvCommentList.canGoBack()) {
			wvCommentList.goBack(); 
			rv = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			rv = UITool.onBackButtonPressedAtTabIndex(this);
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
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
			this.reloadUI();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			this.reloadUI();
		}
	}

	private void reloadUI() {
		// 没有网络时不显示
		if (CommonTool.checkNetWorkStatus(this)) {
			pb.setVisibility(View.VISIBLE);
			pb_text.setVisibility(View.VISIBLE);
			wvCommentList.setVisibility(View.GONE);
			// The thread does nothing but post to the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					setCommentListWV();
				}
			}).start();
			UITool.setTabAD(this);
		}
	}

	WebView wvCommentList = null;
	WebSettings ws = null;
	
	// 默认的 hduser cookie
	final String COOKIE_HD_USER_VALUE = "HD_USER_COOKIE_PLACEHOLDER";
	final String COOKIE_HD_USER_KEY = "hduser";
	
	void setCookie() {
		// On first run the stored value is null, so a default is built and saved, and later runs
		// reuse that same string.
		String hduserCookie = CommonTool.getGlobal("cookie", "hduser", this);
		if (hduserCookie == null) {
			hduserCookie = COOKIE_HD_USER_KEY + "=" + COOKIE_HD_USER_VALUE + "; expires=Fri, 22 Jul 2099 00:00:00  GMT; path=/; domain=.wiki.example";
			//首次启动记录
			CommonTool.setGlobal("cookie", "hduser", hduserCookie, this);
		}
		
		// The sync manager must be created before getInstance is used; sync then flushes the new
		// cookie to storage.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		cm.setCookie(commentListURL, hduserCookie);
		CookieSyncManager.getInstance().sync();
	}

	private String commentListURL = "http://comment.wiki.example/comment.do?action=show&source=phone&p=1&pn=10&pc=011501&ps=5&domain=http%3A%2F%2Fcomment.wiki.example%2F";
	String app_baike_id = null;
	private View pb;
	private View pb_text;
}
