/*
 * Shows an about screen with a fixed title, the app name joined to its version, a tappable web
 * link and a button that opens the MobclickAgent feedback screen. onCreate sets the layout and
 * then fills each view through its own private helper. All the setup runs inside one try block, so
 * the first failing step is logged and the rest are skipped. The Back key closes the screen.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.mobclick.android.MobclickAgent;

public class About extends Activity {
	TextView aboutTitle, aboutRow12, baikeHref;
	Button feedbackBtn;
	ImageView imageview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before setContentView, so this call
			// must stay ahead of it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.about);
			// Each helper looks its view up in the layout set just above, so these calls must run
			// after setContentView.
			this.setAboutTitle();
			this.setAboutRow12();
			this.setBaikeHref();
			this.feedbackBtnClick();

		} catch (Exception e) {
			// Setup failures are logged and not rethrown, so the activity stays open with whatever
			// steps finished before the failure.
			Log.e(e.getMessage(), "about activity", e);
		}
	}

	/**
	 * 设置版本号
	 * @throws Exception
	 */
	private void setAboutRow12() throws Exception{
		aboutRow12 = (TextView) findViewById(com.vallavex.hdlgdx.R.id.about_row12);
		String appNameStr = this.getResources().getString(
				com.vallavex.hdlgdx.R.string.app_name);
		String appVerStr = this.getResources().getString(
				com.vallavex.hdlgdx.R.string.app_ver);
		// The name and version are joined with no separator and end with "版".
		String aboutRow12Content = appNameStr
				+ appVerStr + "版";
		aboutRow12.setText(aboutRow12Content);
	}
	
	/**
	 * 显示网址(带链接)
	 * @throws Exception
	 */
	private void setBaikeHref() throws Exception{
		baikeHref = (TextView) findViewById(com.vallavex.hdlgdx.R.id.baike_href);
		Spanned baikeHrefContent = Html.fromHtml("<a href=\"http://www.wiki-site.example\">www.wiki-site.example</a>");
		baikeHref.setText(baikeHrefContent);
		// Without LinkMovementMethod the anchor is drawn as a link, but tapping it does nothing.
		baikeHref.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 问题反馈
	 * @throws Exception
	 */
	private void feedbackBtnClick()throws Exception{
		// The activity is kept in a final local so the anonymous listener can hand it to the
		// feedback screen.
		final Activity about = this;
		feedbackBtn = (Button) findViewById(com.vallavex.hdlgdx.R.id.feedback_about_btn);
		feedbackBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.openFeedbackActivity(about);
			}
		});
	}

	/**
	 * 设置标题
	 */
	private void setAboutTitle() throws Exception{
		aboutTitle = (TextView) findViewById(com.vallavex.hdlgdx.R.id.about_title);
		String title = "关于";
		aboutTitle.setText(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the activity finishes, and the key event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
