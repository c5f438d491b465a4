/*
 * Shows the details of one downloadable app and drives a tap-by-tap download and install flow for
 * it. onCreate reads the URL and title from the launching intent, then a worker thread fetches the
 * JSON and fills thirdPartyApp. The worker then posts MSG_SETUPVIEW to mHandler, so the views are
 * filled on the main thread. Taps on the install image move mInstallPhase forward, and the second
 * tap starts a background APK download. The download result comes back through mHandler, which
 * either launches the installer or resets the phase. onResume checks again whether the package is
 * installed and otherwise resets the phase.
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
import com.vallavex.market.util.FileUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.widget.AsyncImageView;
import com.selvivan.market.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailActivity extends TitleBarActivity {
	/**
	 * Phases of the install image. The click listener acts only in INIT and WILLDOWNLOAD and
	 * ignores taps in every other phase.
	 */
	private enum INSTALLPHASE{
		INSTALLPHASE_INIT,
		INSTALLPHASE_WILLDOWNLOAD,
		INSTALLPHASE_DOWNLOADING,
		INSTALLPHASE_DOWNLOADSUCCEED, 
		INSTALLPHASE_INSTALLED
	}
	
	/**
	 * Parsed detail record. All nine keys must be present, because the getString, getDouble and
	 * getInt lookups throw JSONException when a key is missing.
	 */
	private static class ThirdPartyApp{
		public String app_id;
		public String app_name;
		public String package_name;
		public String img;
		public String app_desc;
		public String date;
		public double dengji;
		public int free;
		public String apk_url;
	}
	
	private static final String TAG = "AppDetailActivity";
	
    /**
     * What codes for mHandler, sent by the fetch and download worker threads.
     */
    private static final int MSG_SETUPVIEW = 0x100;
    private static final int MSG_DOWNLOAD_SUCCEED = 0x101;
    private static final int MSG_DOWNLOAD_FAILED = 0x102;

    
	/**
	 * Intent extra keys: TAG_APPURL is the address fetched in setupAppDetailData, and TAG_APPNAME
	 * becomes the title text.
	 */
	public static final String TAG_APPURL = "app_url";
	public static final String TAG_APPNAME = "app_name";
	
	private String appUrl = null;
	private String appName =null;
	
	private ImageView ivInstall = null;
	private RelativeLayout rlRanking = null;
	
	private ThirdPartyApp thirdPartyApp = null;
	
	/**
	 * Written by the download thread; deleted when the download fails, or in onResume once the
	 * package shows as installed.
	 */
	private File mApkFile = null;
	private INSTALLPHASE mInstallPhase = INSTALLPHASE.INSTALLPHASE_INIT;
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setSubContentView(R.layout.baike_detail);
        
        MyLog.d("aaa----AppDetailActivity");
        
        Bundle bundle = getIntent().getExtras();
    	if(bundle != null){
    		appUrl = bundle.getString(TAG_APPURL);
    		appName = bundle.getString(TAG_APPNAME);
    	}
        
        setTitleText(appName);
        getLeftButton().setVisibility(View.INVISIBLE);
        getRightButton().setText(getString(R.string.text_my_baike));
        getRightButton().setBackgroundResource(R.drawable.header_btn_bg); // a plain button under its text
        getRightButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(AppDetailActivity.this, MyBooksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});        
        
        // These views are looked up here, not in setupViews, because onResume runs right after
        // onCreate and already sets the ivInstall image before any data has arrived.
        ivInstall = (ImageView)findViewById(R.id.iv_install);
        rlRanking = (RelativeLayout)findViewById(R.id.rl_ranking);
        
        setupAppDetailData();
    }
    
	/**
	 * Created as a field while the activity is built on the main thread, so every message from the
	 * worker threads is handled on that thread and may touch views.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUPVIEW:
				setupViews();
				break;
				
			case MSG_DOWNLOAD_SUCCEED:
				
				// After the installer is handed the file, the phase becomes DOWNLOADSUCCEED, so
				// further taps do nothing until onResume re-evaluates the phase.
				if(mApkFile != null){
					AppsUtil.installApp(AppDetailActivity.this, mApkFile);
				}
				mInstallPhase = INSTALLPHASE.INSTALLPHASE_DOWNLOADSUCCEED;
				break;
			// A failed download removes any partial file and returns to WILLDOWNLOAD, so the next
			// tap retries the download at once.
			case MSG_DOWNLOAD_FAILED:
				if(mApkFile != null){
					mApkFile.delete();
					mApkFile = null;
				}
				ivInstall.setImageResource(R.drawable.install_phase1);
				mInstallPhase = INSTALLPHASE.INSTALLPHASE_WILLDOWNLOAD;
				break;
			default:
				break;
			}
		}
};

	
	/**
	 * Fetches and parses off the main thread. MSG_SETUPVIEW is sent even when the fetch or parse
	 * fails; setupViews then returns early because thirdPartyApp is null.
	 */
	private void setupAppDetailData(){
		new Thread(new Runnable() {
			
			public void run() {
				String strRawData = null;
				try{
					strRawData = HttpUtil.get(appUrl);
				}catch(Exception ex){
					Log.d(TAG, "error:" + ex.getMessage());
				}
				
				// This is null when HttpUtil threw an exception or returned null.
				if(strRawData == null){
					Log.d(TAG, "Canont fetch data from host");
				}else{
					try{
						JSONObject jsObj = JSONUtil.getJSONObjFromString(strRawData);
						// If JSONUtil returns null, thirdPartyApp keeps its previous value, which
						// is null on the first fetch.
						if(jsObj != null){
							thirdPartyApp = new ThirdPartyApp();
							
							thirdPartyApp.app_id = jsObj.getString("app_id");
							thirdPartyApp.app_name = jsObj.getString("app_name");
							thirdPartyApp.package_name = jsObj.getString("package_name");
							thirdPartyApp.img = jsObj.getString("img");
							thirdPartyApp.app_desc = jsObj.getString("app_desc");
							thirdPartyApp.date = jsObj.getString("date");
							thirdPartyApp.dengji = jsObj.getDouble("dengji");
							thirdPartyApp.free = jsObj.getInt("free");
							thirdPartyApp.apk_url = jsObj.getString("apk_url");
						}
						
					}catch(JSONException exJson){
						thirdPartyApp = null; // a reply missing a field shows nothing
						Log.e(TAG, exJson.getMessage(),exJson.fillInStackTrace());
					}
				}
				// The message is sent only after thirdPartyApp has been assigned, so setupViews on
				// the main thread reads a finished object.
				mHandler.sendMessage(Message.obtain(mHandler,MSG_SETUPVIEW));
			}
		}).start();
		
	}
	
	private void setupViews(){
		if(thirdPartyApp == null){
			Log.d(TAG, "xBaike is NULL!!!!!!!!");
			return;
		}
		
		AsyncImageView aiv_thumbnail = (AsyncImageView)findViewById(R.id.aiv_thumbnail);
		TextView tv_baikeName = (TextView)findViewById(R.id.tv_appName);
		TextView tv_baikeDate = (TextView)findViewById(R.id.tv_publish_date);
		TextView tv_baikeDesc = (TextView)findViewById(R.id.tv_baike_intro);
		
		
		aiv_thumbnail.setUrl(thirdPartyApp.img);
		tv_baikeName.setText(thirdPartyApp.app_name);
		tv_baikeDate.setText(thirdPartyApp.date);
		tv_baikeDesc.setText(thirdPartyApp.app_desc);
		
		// A free value of 1 shows the subscribe image; any other value leaves the image as it is.
		if(thirdPartyApp.free == 1){
			ivInstall.setImageResource(R.drawable.subscribe_phase1);
		}
		
		// This check runs after the free check, so an installed package always ends up showing
		// install_phase3 and ignores taps.
		if(BMUtil.checkAppInstalled(this, thirdPartyApp.package_name)){
			mInstallPhase = INSTALLPHASE.INSTALLPHASE_INSTALLED;
			ivInstall.setImageResource(R.drawable.install_phase3);
		}
		
		ivInstall.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Trace: the first tap goes from INIT to WILLDOWNLOAD and shows install_phase1.
				// The second tap shows the prompt and install_phase2, starts downloadApp and sets
				// DOWNLOADING. Later taps are ignored until mHandler reports the result.
				switch (mInstallPhase) {
				case INSTALLPHASE_INIT:
					ivInstall.setImageResource(R.drawable.install_phase1);
					mInstallPhase = INSTALLPHASE.INSTALLPHASE_WILLDOWNLOAD;
					break;
				case INSTALLPHASE_WILLDOWNLOAD:{
					Toast.makeText(AppDetailActivity.this, R.string.text_prompt_intsll_app, Toast.LENGTH_LONG).show();
					ivInstall.setImageResource(R.drawable.install_phase2);
					downloadApp();
					mInstallPhase = INSTALLPHASE.INSTALLPHASE_DOWNLOADING;
					break;
				}
				default:
					break;
				}
			}
		});
		
		// inflate with a non-null root attaches the star layout to rlRanking and returns rlRanking
		// itself, so the rating is filled in through that container.
		View ratingView = LayoutInflater.from(this).inflate(R.layout.ranking_star, rlRanking);
		BMUtil.setupRatingView(this, ratingView, thirdPartyApp.dengji);
	}
	
	private void downloadApp(){
		new Thread(new Runnable() {
			
			public void run() {
				// mApkFile is assigned on this worker thread; the handler reads it only after the
				// message below arrives.
				mApkFile = FileUtil.saveRemoteAPKToLocal(AppDetailActivity.this, thirdPartyApp.apk_url);
				if(mApkFile != null)
					mHandler.sendMessage(Message.obtain(mHandler,MSG_DOWNLOAD_SUCCEED));
				else
					mHandler.sendMessage(Message.obtain(mHandler,MSG_DOWNLOAD_FAILED));
			}
		}).start();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, for example back from the installer. A confirmed
		// install removes the downloaded APK.
		if(thirdPartyApp != null &&  BMUtil.checkAppInstalled(AppDetailActivity.this, thirdPartyApp.package_name)){
			mInstallPhase = INSTALLPHASE.INSTALLPHASE_INSTALLED;
			ivInstall.setImageResource(R.drawable.install_phase3);
			
			//Delete APK File If it is exists
			if(mApkFile != null && mApkFile.exists()){
				mApkFile.delete();
				mApkFile = null;
			}
		}else if(mInstallPhase != INSTALLPHASE.INSTALLPHASE_DOWNLOADING){
			mInstallPhase = INSTALLPHASE.INSTALLPHASE_INIT;
			ivInstall.setImageResource(R.drawable.subscribe_phase1);
		}
	}
}
