/*
 * Shows a splash layout and sets up MobclickAgent error reporting. It shows a new-feature toast
 * once, then after one second opens TabWidget and finishes itself. The seen-flag for the toast is
 * kept through CommonTool.setGlobal in the "data" store.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.alvelin.AlveLinManager;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.mobclick.android.MobclickAgent;

/**
 * 打开软件时，显示的启动图片，一秒钟之后跳转至 TabWidget
 * 
 */
public class LoadImage extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_image);
        
        //Umeng社区错误报告
      	MobclickAgent.setReportPolicy(4);
        MobclickAgent.onError(this);
        
        //新功能提示
        String isCommentListTipShow = CommonTool.getGlobal("data", "isCommentListTipShow", this);
        // A missing flag or "0" shows the toast and sets the flag to "1", so any later launch with
        // "1" skips it.
        if((isCommentListTipShow==null) || ((isCommentListTipShow!=null) && TextUtils.equals("0", isCommentListTipShow))){
        	Toast.makeText(this, "新版问答功能，给力上线！", Toast.LENGTH_LONG).show();
        	CommonTool.setGlobal("data", "isCommentListTipShow", "1", this);
        }
        
        Handler handler = new Handler();
        // This Thread is never started. The Handler calls its run method as a plain Runnable on
        // the main thread after 1000 ms, so starting an activity from it happens on the UI thread.
        Thread t = new Thread(new Runnable(){
			public void run() {
				 // If the user left during the delay, TabWidget is not opened.
				 if (isFinishing()) {
					 return;
				 }
				 Intent intent = new Intent();
				 intent.setClass(LoadImage.this, TabWidget.class);
			     startActivity(intent);
			     finish();	
			}	
        });
        handler.postDelayed(t, 1000);
    }
    @Override   
    public void onResume() {   
    	super.onResume();   
    	MobclickAgent.onResume(this);       
    }   
    @Override   
    public void onPause() {   
    	super.onPause();   
    	MobclickAgent.onPause(this);   		
    }
    
    @Override  
    protected void onDestroy() {
    	// AlveLinManager is cleared before the superclass teardown runs.
    	AlveLinManager.clear();
    	super.onDestroy();  	
    }
}
