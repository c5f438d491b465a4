/*
 * Shows one book's details: a background thread fetches JSON from the "app_url" extra, fills a
 * XiaoBaike holder and posts MSG_SETUPVIEW so the Handler fills the views on the UI thread. The
 * install button steps through mInstallPhase, and the second tap starts a background install. That
 * thread reports back through the same Handler, which on success sets phase 3 and opens
 * MyBooksActivity with FLAG_ACTIVITY_CLEAR_TOP, and on failure returns to phase 1 so the user can
 * tap again.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.util.SetTitleBarUtil;
import com.vallavex.market.widget.AsyncImageView;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小百科详情
 * 
 */
public class BaikeDetailActivity extends TitleBarActivity {

	private static final String TAG = "BaikeDetailActivity";

	public static final String TAG_APPURL = "app_url";
	public static final String TAG_APPNAME = "app_name";

	private String appUrl = null;
	private String appName = null;

	private ImageView ivInstall = null;

	private RelativeLayout rlRanking = null;

	private XiaoBaike xBaike = null;

	/**
	 * 0 before the first tap, 1 after it, 2 while installing, 3 when installed; only taps in
	 * phases 0 and 1 act.
	 */
	private int mInstallPhase = 0;

	private static final int MSG_SETUPVIEW = 0x100;
	private static final int MSG_INSTALL_SUCCEED = 0x101;
	private static final int MSG_INSTALL_FAILED = 0x102;

	/**
	 * Created with no looper argument during activity construction on the UI thread, so both
	 * worker threads use it to change views and mInstallPhase on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUPVIEW:
				// 设置页面
				setupViews();
				break;
			case MSG_INSTALL_SUCCEED:
				ivInstall.setImageResource(R.drawable.subscribe_phase3);
				mInstallPhase = 3;
				startActivity(new Intent(BaikeDetailActivity.this,
						MyBooksActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case MSG_INSTALL_FAILED:
				ivInstall.setImageResource(R.drawable.subscribe_phase2);
				// Failure goes back to phase 1 with the phase-2 image, so the next tap runs
				// performInstall again.
				mInstallPhase = 1;
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSubContentView(R.layout.baike_detail);
		MyLog.d("aaa----BaikeDetailActivity");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// 小百科详情网址
			appUrl = bundle.getString(BaikeDetailActivity.TAG_APPURL);
			// 小百科名称
			appName = bundle.getString(BaikeDetailActivity.TAG_APPNAME);
		}
		setTitleText(appName);

		SetTitleBarUtil.setTitleBar(BaikeDetailActivity.this, true);
		ivInstall = (ImageView) findViewById(R.id.iv_install);
		rlRanking = (RelativeLayout) findViewById(R.id.rl_ranking);
		// Starts the fetch; the views are filled only once MSG_SETUPVIEW arrives.
		setupAppDetailData();
	}

	/**
	 * 异步读取该小百科的详情,存入xBaike中
	 */
	private void setupAppDetailData() {
		new Thread(new Runnable() {
			public void run() {
				String strRawData = null;
				try {
					// Any exception leaves strRawData null; MSG_SETUPVIEW is still sent and
					// setupViews then finds xBaike null.
					strRawData = HttpUtil.get(appUrl);
				} catch (Exception e) {
					Log.d(TAG, "error:" + e.getMessage());
				}
				if (strRawData == null) {
					Log.d(TAG, "Canont fetch data from host");
				} else{
					try {
						JSONObject jsObj = JSONUtil
								.getJSONObjFromString(strRawData);
						if (jsObj != null) {
							// xBaike is assigned before its fields are read; a JSONException
							// partway sets it back to null, so setupViews shows nothing.
							xBaike = new XiaoBaike();
							xBaike.baike_id = jsObj
									.getString("baike_id");
							xBaike.baike_name = jsObj
									.getString("baike_name");
							xBaike.baike_desc = jsObj
									.getString("baike_desc");
							xBaike.date = jsObj
									.getString("date");
							xBaike.dengji = jsObj
									.getDouble("dengji");
							xBaike.free = jsObj
									.getInt("free");
							xBaike.img = jsObj
									.getString("img");
							xBaike.reader_icon = jsObj
									.getString("reader_icon");
							xBaike.loading_image = jsObj
									.getString("loading_img");
						}
					} catch (JSONException e) {
						xBaike = null;
						Log.e(TAG, e.getMessage(),
								e.fillInStackTrace());
					}
				}
				// Sent on every path, so each fetch leads to exactly one setupViews call.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPVIEW));
			}
		}).start();
	}

	/**
	 * 根据xBaike的子项,设置各个子图标
	 * */
	private void setupViews() {
		if (xBaike == null) {
			Log.d(TAG, "xBaike is NULL!!!!!!!!");
		} else {
			AsyncImageView aiv_thumbnail = (AsyncImageView) findViewById(R.id.aiv_thumbnail);
			TextView tv_baikeName = (TextView) findViewById(R.id.tv_appName);
			TextView tv_baikeDate = (TextView) findViewById(R.id.tv_publish_date);
			TextView tv_baikeDesc = (TextView) findViewById(R.id.tv_baike_intro);
			aiv_thumbnail.setUrl(xBaike.img);
			tv_baikeName.setText(xBaike.baike_name);
			tv_baikeDate.setText(xBaike.date);
			tv_baikeDesc.setText(xBaike.baike_desc);

			// free equal to 1 shows the phase-1 image; other values keep whatever image the layout
			// set.
			if (xBaike.free == 1) {
				ivInstall.setImageResource(R.drawable.subscribe_phase1);
			}

			// 查询小百科是否被安装,如果安装就换个图标
			if (BMUtil.checkBaikeInstalled(BaikeDetailActivity.this,
					Integer.parseInt(xBaike.baike_id))) {
				mInstallPhase = 3;
				ivInstall.setImageResource(R.drawable.subscribe_phase3);
			}

			// 点击改变图标状态
			ivInstall.setOnClickListener(new View.OnClickListener() {
				// Phase 0 moves to 1 with the phase-2 image; phase 1 shows a toast, starts the
				// install, logs the event with the book id and moves to 2, so taps are ignored
				// until the Handler sets 1 or 3.
				public void onClick(View v) {
					switch (mInstallPhase) {
					case 0:
						ivInstall.setImageResource(R.drawable.subscribe_phase2);
						mInstallPhase = 1;
						break;
					case 1:
						Toast.makeText(BaikeDetailActivity.this,
								R.string.text_prompt_sub_baike,
								Toast.LENGTH_LONG).show();
						performInstall();
						MobclickAgent.onEvent(BaikeDetailActivity.this,
								getString(R.string.umeng_id_subscribe_app),
								xBaike.baike_id);
						mInstallPhase = 2;
						break;
					case 2:
						break;
					case 3:
						break;
					}
				}
			});

			// inflate with a parent attaches the star layout to rlRanking and returns that parent,
			// which setupRatingView then fills from dengji.
			View ratingView = LayoutInflater.from(this).inflate(
					R.layout.ranking_star, rlRanking);
			BMUtil.setupRatingView(this, ratingView, xBaike.dengji);
		}
	}

	/**
	 * 安装该小百科
	 */
	private void performInstall() {
		new Thread(new Runnable() {
			public void run() {
				// Passes appName from the intent, not xBaike.baike_name; the result picks which
				// message the Handler gets.
				Boolean result = AppsUtil.installBaike(
						BaikeDetailActivity.this,
						Integer.parseInt(xBaike.baike_id), appName,
						xBaike.baike_desc, xBaike.loading_image,
						xBaike.reader_icon);

				if (result) {
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_INSTALL_SUCCEED));
				} else {
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_INSTALL_FAILED));
				}
			}
		}).start();
	}

	/**
	 * 创建一个单独的实体类,方便存储从网上读取到的json数据
	 * */
	private static class XiaoBaike {
		/**
		 * Field names follow the JSON keys except loading_image, which is read from "loading_img".
		 */
		public String baike_id;
		public String baike_name;
		public String baike_desc;
		public String date;
		public double dengji;
		public int free;
		public String img;
		public String reader_icon;
		public String loading_image;
	}
}
