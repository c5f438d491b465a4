/*
 * Base activity that supplies a shared title bar. onCreate inflates the title template and looks
 * up its buttons, title text and progress bar. Subclasses call super.onCreate first and then place
 * their own layout in its content frame with setSubContentView. It also reports pause and resume
 * to MobclickAgent for every subclass.
 */
package com.vallavex.market;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

public class TitleBarActivity extends Activity {

	private FrameLayout mContentView;
	public Button wdButton = null;
	public Button mLeftButton = null;
	public Button mRightButton = null;
	public TextView mTitleTextView = null;
	private LinearLayout titleProgressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_titlebar);
		mLeftButton = (Button) findViewById(R.id.baikekuheader_leftButton);
		wdButton = (Button) findViewById(R.id.baikekuheader_wdButton);
		mRightButton = (Button) findViewById(R.id.baikekuheader_rightButton);
		mTitleTextView = (TextView) findViewById(R.id.baikekuheader_title);
		titleProgressBar = (LinearLayout) findViewById(R.id.titleProgressBar);
	}
	
	/**
	 * Inflates resID into the content frame and returns the frame itself, since inflate with a
	 * root returns that root. It returns null if the template has no such frame.
	 */
	public View setSubContentView(int resID) {
		mContentView = (FrameLayout) findViewById(R.id.baike_content_view);
		View view = null;
		if (mContentView != null) {
			view = LayoutInflater.from(this).inflate(resID, mContentView);
		}
		return view;
	}

	public Button getWdButton() {
		return this.wdButton;
	}

	public Button getLeftButton() {
		return this.mLeftButton;
	}

	public Button getRightButton() {
		return this.mRightButton;
	}

	public TextView getTitleTextView() {
		return this.mTitleTextView;
	}

	public LinearLayout getTitleProgressBar() {
		return this.titleProgressBar;
	}
	
	public void setTitleText(String title) {
		// The title is changed only while the text view is visible; a subclass that hid it leaves
		// the text unchanged.
		if (null != mTitleTextView && mTitleTextView.getVisibility() == View.VISIBLE) {
			mTitleTextView.setText(title);
		}
	}
	
	@Override
    protected void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
    }

}
