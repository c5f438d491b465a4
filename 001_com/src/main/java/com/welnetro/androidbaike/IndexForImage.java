/*
 * Runs the default tab screen. onCreate builds the layout and moves the navigation buttons and the
 * ad view out of a separately inflated nav_bar layout into this screen's bottom bar. It then
 * starts one IndexDataSetTask to fill the three count TextViews and one AppUpdateTask to check for
 * a new version. The same TextViews are passed to a fresh IndexDataSetTask after a result for
 * request 2 and when the refresh menu item is chosen. onDestroy stops the update service named by
 * the static ApkUpdateInfo.updateIntent when that intent is set.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.vallavex.market.model.ApkUpdateInfo;
import com.welnetro.androidbaike.tool.AppUpdateService;
import com.welnetro.androidbaike.tool.AppUpdateTask;
import com.welnetro.androidbaike.tool.IndexDataSetTask;
import com.welnetro.androidbaike.tool.UITool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 菜家百科中的分，介绍菜家百科,同时作为默认显示的部分
 *
 */
@SuppressWarnings("unused")
public class IndexForImage extends Activity{
	
	
	/**
	 * Checked on back press: when it is non-null, the current time is saved as update_app_time
	 * before back handling continues.
	 */
	AlertDialog.Builder alert = null;
	boolean loadIndex = true;
	boolean checkUpdate = true;
	/** 显示专家和用户数量数据 */
	TextView tvCreatorInfo = null;
	TextView tvCreatorName = null;
	TextView tvExpertInfo = null;
	/** 广告 */
	AlveLinLayout mIVAd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every setup step sits inside this try, so an exception is only logged, and the screen
		// stays up with whatever was wired before the failing step.
		try {
			super.onCreate(savedInstanceState);
		
			setContentView(R.layout.index_for_image);
			
			//底部导航栏
			LinearLayout viewNavbarLayout = (LinearLayout)this.findViewById(R.id.layout_nav);
			viewNavbarLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only the layout_nav_index part and the ad view are taken from this inflated layout;
			// the rest of it is discarded.
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.nav_bar, null);
			//删除广告布局、再添加，否则会发生错误
			View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_index);
			layout.removeView(viewNavbarIndexLayout);
			viewNavbarLayout.addView(viewNavbarIndexLayout);
			Button btn_baikemarket = (Button)viewNavbarIndexLayout.findViewById(R.id.button_baikemarket);
			btn_baikemarket.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The view's context is this activity, so the cast hands UITool the current
					// screen.
					UITool.dealButtonShujiaClick((Activity)v.getContext());
				}
			});
			Button btn_fav_my = (Button)viewNavbarIndexLayout.findViewById(R.id.button_fav_my);
			btn_fav_my.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					UITool.dealButtonFavClick((Activity)v.getContext());
				}
			});
			//广告
			mIVAd = (AlveLinLayout)layout.findViewById(R.id.alvelin_layout);
			layout.removeView(mIVAd);
			viewNavbarLayout.addView(mIVAd);
			ImageView ivIBI = (ImageView)findViewById(R.id.index_baike_icon);
			ivIBI.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// The tab is switched only when this activity is embedded in a parent, and
					// that parent must be a TabWidget or the cast throws ClassCastException.
					if(getParent()!=null){   	
						((TabWidget)getParent()).switchTab("cat_tab");
					}
				}	
			});
			//专家和用户数量显示
			tvCreatorInfo = (TextView)findViewById(R.id.index_baike_creator_info);
			tvCreatorName = (TextView)findViewById(R.id.index_baike_creator_name);
			// These three views are kept in fields so that onActivityResult and the refresh menu
			// can pass them to later tasks.
			tvExpertInfo = (TextView)findViewById(R.id.index_baike_expert_info);
			//异步获取数据
			IndexDataSetTask idst = new IndexDataSetTask();
			//是否显示加载动画，因为手动刷新时会先有动画表示，所以这里不用
			idst.execute(this, 1, tvCreatorInfo, tvCreatorName, tvExpertInfo);
			//检查App是否升级
			AppUpdateTask aut = new AppUpdateTask();
			// Runs alongside the data task, and both are started on every onCreate.
			aut.execute(this);    
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
	}
	
	/**
	 * 对返回按钮进行监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	   boolean result = false;
       if((keyCode == KeyEvent.KEYCODE_BACK)) {   
    	   //监测更新对话框是否未处理就退出，是的话，就需要下次再监测，否则不需要
           if(alert!=null){
	    	   // commit writes synchronously, so the timestamp, a 19-character string in the
	    	   // yyyy-MM-dd HH:mm:ss pattern, is saved before UITool handles the back press.
	    	   SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
	    	   SharedPreferences.Editor speditor = sharedata.edit();
	           Date date= new Date(System.currentTimeMillis());
	           speditor.putString("update_app_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	           speditor.commit();
           }
           // For back, the result is whatever UITool returns; every other key goes to the default
           // Activity handling.
           result = UITool.onBackButtonPressedAtTabIndex(this);
       }   
       else{
    	   result = super.onKeyDown(keyCode, event);
       }
       return result;
    } 
	
	/**
	 * 重写，返回后刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
    	// Only request code 2 reloads the counts; results for other request codes change nothing.
    	if(requestCode==2){
    		IndexDataSetTask idst = new IndexDataSetTask();
    		idst.execute(this, 1, tvCreatorInfo, tvCreatorName, tvExpertInfo);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This title string is the key matched in onOptionsItemSelected, so both must change
		// together.
		menu.add("刷新").setIcon(R.drawable.menu_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		//刷新专家和用户数量数据显示
		if(TextUtils.equals(item.getTitle(), "刷新")){
			IndexDataSetTask idst = new IndexDataSetTask();
			// Passes 0 where onCreate and onActivityResult pass 1; that flag is the only
			// difference between the three loads.
			idst.execute(this, 0, tvCreatorInfo, tvCreatorName, tvExpertInfo);
		}
		// Every item is reported as handled, whether or not it was the refresh item.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//标识更新的Activity是否存在
		if(ApkUpdateInfo.updateIntent!=null){
			// Cancels the update notification and stops the service, but only when the static
			// updateIntent is non-null.
			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
			mNM.cancel(AppUpdateService.NOTIFICATION_ID);
			stopService(ApkUpdateInfo.updateIntent);
		}
	}
}
