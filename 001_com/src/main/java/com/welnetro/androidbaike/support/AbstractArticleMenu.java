/*
 * Base activity for article pages that wraps each subclass layout inside a frame supplied by an
 * AbstractArticleMenuResource, falling back to DefaultMenuManage when none is given.
 * setContentView sets the frame layout, lets the resource find its views and attach listeners,
 * then inflates the subclass layout into the frame's child container. onStart and onKeyDown are
 * forwarded by name, through reflection, to the resource's custom-method object. The options menu
 * opens About, feedback, or an exit route through TabWidget, and analytics sessions follow
 * onResume and onPause.
 */
package com.welnetro.androidbaike.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.About;
import com.welnetro.androidbaike.TabWidget;
import com.welnetro.androidbaike.biz.DefaultMenuManage;
import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Method;

/**
 * 文章页定制
 */
public abstract class AbstractArticleMenu extends Activity {

	private AbstractArticleMenuResource articleResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content view is set, so subclasses must call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, null);
	}

	public void setContentView(int layoutResID, AbstractArticleMenuResource customResource) {
		this.articleResource = customResource;
		// Calling this again replaces both the stored resource and the whole content view.
		CreateView(layoutResID);
	}

	public void setAD() {
		if (articleResource != null) {
			// Only the view lookup is repeated here; listeners are not attached again.
			articleResource.findViews(this);
		}
	}

	private void CreateView(int resource) {
		if (this.articleResource == null) {
			this.articleResource = new DefaultMenuManage();
		}

		// The frame must be in place before the lookup below, because the child container is found
		// inside the frame's layout.
		CreateEvent(this.articleResource);

		// A resource id of 0 or less adds no child, leaving just the frame.
		if (resource > 0) {
			View childView = View.inflate(this, resource, null);
			// If the frame layout lacks the container id, findViewById returns null and addView
			// throws.
			ViewGroup customLinearLayout = (ViewGroup) this.findViewById(articleResource.getChildView());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			customLinearLayout.addView(childView, layoutParams);
		}
	}

	private void CreateEvent(AbstractArticleMenuResource customResource) {
		// This calls Activity's own setContentView rather than this class's override, which would
		// recurse back into CreateView.
		super.setContentView(customResource.getLayout());
		customResource.findViews(this);
		customResource.createEvent(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		doCustomMethod("onStart", this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		doCustomMethod("onKeyDown", this, keyCode, event);
		// The custom handler's return value is ignored, and default key handling always follows
		// it.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence item_title = item.getTitle();
		// Items are matched by their displayed titles, so the titles in menu_common must equal
		// these strings exactly.
		if (TextUtils.equals(item_title, "关于")) {
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
		} else if (TextUtils.equals(item_title, "反馈")) {
			MobclickAgent.openFeedbackActivity(this);
		} else if (TextUtils.equals(item_title, "推荐")) {
		} else if (TextUtils.equals(item_title, "退出")) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, TabWidget.class);
			// CLEAR_TOP removes the activities above an existing TabWidget, which then receives
			// exit_flag 1.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("exit_flag", 1);
			startActivity(mIntent);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any intent that carries flags finishes this activity, while one with no flags leaves it
		// running.
		if (intent.getFlags() != 0) {
			this.finish();
		}
	}

	/**
	 * 执行自定义方法
	 * 
	 * @param MethodName
	 * @param parameter
	 */
	private void doCustomMethod(String MethodName, Object... parameter) {
		try {
			if (this.articleResource != null) {
				// Only methods declared directly on the custom-method class are searched, not
				// inherited ones, and every overload with the matching name is invoked with the
				// same arguments.
				Class<? extends AbstractArticleMenuCustomMethod> clazz = this.articleResource.getCustomMethod().getClass();
				Method[] methods = clazz.getDeclaredMethods();
				if (methods != null) {
					for (int i = 0; i < methods.length; i++) {
						if (methods[i].getName().equals(MethodName)) {
							methods[i].invoke(this.articleResource.getCustomMethod(), parameter);
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures, including an argument mismatch or a null custom method, are only logged,
			// so the lifecycle callback carries on.
			Log.e(AbstractArticleMenu.class.getName(), e.getMessage());
		}
	}

	/**
	 * 取得资源对象
	 * 
	 * @return AbstractArticleMenuResource 资源对象
	 */
	public AbstractArticleMenuResource getArticleMenuResource() {
		return this.articleResource;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
