/*
 * Shows the user's installed encyclopedias as a list with an edit mode, and checks for a newer
 * client in the background. onCreate creates the UI-thread handler before starting the update
 * thread, which reports SUCCEED or ERR to it, then binds the header buttons and loads the shelf.
 * The static mIsEditMode is flipped by the left header button, reapplied in onResume and reset by
 * the right one; item taps open a book only while it is off. Back saves the book list to file and
 * flushes the image cache before finishing.
 */
package com.vallavex.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallavex.market.adapter.MyBooksAdapter;
import com.vallavex.market.model.ApkUpdateInfo;
import com.vallavex.market.model.BaikeApp;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.Constant;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.List;

public class MyBooksActivity extends TitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MyBooksActivity";

	private ListView mListViewBooks = null;
	private List<BaikeApp> mMyBooks = null;

	private Button header_left = null;
	private Button header_right = null;
	private Button header_wd_right = null;
	private MyBooksAdapter mDataAdapter = null;

	/**
	 * Static, so its value is shared by every instance and outlives this activity; onResume
	 * reapplies it to the header through setContentPresentMode.
	 */
	public static Boolean mIsEditMode = false;

	private Handler mHandler;
    private AlertDialog.Builder alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSubContentView(R.layout.my_books_grid);

		BMUtil.getBMApplication(this).getImageCache().flush();
		
		// Must run before checkUpdateInfo, because the worker thread sends its result through
		// mHandler as soon as it finishes.
		initHandlerInUIThread();

		checkUpdateInfo();
		
		findviews();
           
        initBooks();
	}

	private void findviews() {
		header_left = getLeftButton();
		header_right = getRightButton();
		header_left.setBackgroundResource(R.drawable.edit_btn_bg);
		setTitleText(getString(R.string.text_my_baike));

		mListViewBooks = (ListView) findViewById(R.id.lv_bookshelf);
		header_wd_right = getWdButton();
		header_wd_right.setVisibility(View.VISIBLE);
		header_wd_right.setOnClickListener(this);
		
		header_left.setOnClickListener(this);
		header_right.setOnClickListener(this);

        mListViewBooks.setOnItemClickListener(this);
	}
	
	private void initBooks(){
		
		// The same list object is handed to the adapter below, so activation flags set in
		// onItemClick are what onKeyDown later writes to file.
		mMyBooks = BMUtil.getInstallBooks(this);
        AppsUtil.loadBaikes(this, mMyBooks);

        // 首次启动且书架为空时安装内置百科
        if(mMyBooks.isEmpty() && BMUtil.loadPreferences(getApplicationContext(), "FirstLaunch", true)) {
        	
        	AppsUtil.installBuiltinBaike(this, 107, "常用英语口语", "常用英语口语");
        	AppsUtil.installBuiltinBaike(this, 230, "中医养生", "中医养生");
        	AppsUtil.installBuiltinBaike(this, 5194, "小百科简介", "小百科简介");
        	
        	// Clearing the flag keeps the built-in books from being installed again even if the
        	// user later empties the shelf.
        	BMUtil.setBooleanPreferences(this, "FirstLaunch", false);
        }
        
		mDataAdapter = new MyBooksAdapter(this, mMyBooks, mListViewBooks);
		mListViewBooks.setAdapter(mDataAdapter);
	}
	
	/**
	 * Re-setting the adapter rebuilds every row for the current mode. In edit mode the left button
	 * shows the "done" text; otherwise it shows the edit icon with no text, which overrides the
	 * "edit" text set in onClick.
	 */
	private void setContentPresentMode(){
		if(mDataAdapter != null){
			mListViewBooks.setAdapter(mDataAdapter);

			if (mIsEditMode) {
				header_left.setBackgroundResource(R.drawable.header_btn_bg);
				header_left.setText(getString(R.string.text_done));
			} else {
				header_left.setBackgroundResource(R.drawable.edit_btn_bg);
				header_left.setText(null);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		setContentPresentMode();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The book list is written before finish() so activation changes survive; the event is
		// still passed on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
            AppsUtil.writeAppToFile(this, mMyBooks);
            BMUtil.getBMApplication(this).getImageCache().flush();
            
            finish();
		} 
		return super.onKeyDown(keyCode, event); 
	}
	
	private void checkUpdateInfo() {
		// 检查更新
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 获取服务器端的最新版本的版本信息
				if (BMUtil.getUpdateInfo(MyBooksActivity.this)) {
					// 如果服务器端能够正确的返回数据获得版本信息成功
					Message msg = Message.obtain(mHandler, Constant.SUCCEED);
					// The handler was created on the UI thread, so the dialog below is built there
					// and not on this worker thread.
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(mHandler, Constant.ERR);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	private void initHandlerInUIThread() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {	
				case Constant.SUCCEED:	{

					// A dialog is offered only when the server code is strictly greater; equal or
					// lower codes take the branch that deletes a leftover package.
					if (ApkUpdateInfo.serverVersionCode > ApkUpdateInfo.localVersionCode) {
						// 当前客户端不是最新的客户端
						alert = new AlertDialog.Builder(MyBooksActivity.this);
						alert.setCancelable(true);
						alert.setTitle("更新提示").setMessage("发现新版本(v"+ApkUpdateInfo.serverVersionName+"),建议立即更新.\n更新内容:\n" + ApkUpdateInfo.updateContent)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Intent intent = new Intent(MyBooksActivity.this, BaikemarketUpdateService.class);  
				                startService(intent);
								dialog.dismiss();
							}
						})
						.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
   
						if (!isFinishing()) { // not for a shelf already left with Back
							alert.create().show();
						}

					} else {
						// 当前客户端就是最新版本的客户端，因此删除本地已下载的更新安装包
						// (where BaikemarketUpdateService saves it: the download folder on external storage)
						File file = new File(new File(Environment.getExternalStorageDirectory(),
								ApkUpdateInfo.downloadDir), "baikereader.apk");
						if (file.exists()) {
							file.delete();
						}
					}

				}
					break;
				// ERR and any other message code show nothing to the user.
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_leftButton: {
			if (mDataAdapter != null) {
				mIsEditMode = !mIsEditMode;

				if (mIsEditMode) {
					header_left.setText(getString(R.string.text_done));
				} else {
					header_left.setText(getString(R.string.text_edit));
				}
				
				setContentPresentMode();

				mDataAdapter.notifyDataSetChanged();
			}
		}
			break;
		case R.id.baikekuheader_wdButton: {
			startActivity(new Intent(MyBooksActivity.this, CommentReplyListActivity.class));
		}
			break;
		case R.id.baikekuheader_rightButton: {
			mIsEditMode = false;
			startActivity(new Intent(MyBooksActivity.this, MainTabActivity.class));
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> absView, View view, int position, long id) {
		
		// Taps are ignored in edit mode and for positions past the end of the list.
		if(mIsEditMode == false && position < mMyBooks.size() && mMyBooks != null){
			
			// The first open of a book flips mIsActived from 0 to 1 and logs an activation event;
			// every later open logs an open event instead.
			if(mMyBooks.get(position).mIsActived == 0) {
				mMyBooks.get(position).mIsActived = 1;
				MobclickAgent.onEvent(this, getString(R.string.umeng_id_active_app), Integer.toString(mMyBooks.get(position).mAppID) );
			}else {
				MobclickAgent.onEvent(this, getString(R.string.umeng_id_open_app), Integer.toString(mMyBooks.get(position).mAppID) );
			}
			
			Intent intent = new Intent(this, BaikeLoadingActivity.class);
			intent.putExtra("baike_id", mMyBooks.get(position).mAppID);
			intent.putExtra("baike_name", mMyBooks.get(position).mAppName);
			startActivity(intent);
		}
	}
}
