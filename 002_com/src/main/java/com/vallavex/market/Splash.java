/*
 * Startup screen. When auto login is on, it signs the user in again with the stored cookie and the
 * device IMEI; otherwise it waits four seconds. Both paths then open MyBooksActivity and finish.
 * On the auto-login path the handler must exist before the worker thread starts, because the
 * thread posts its result to mHandler. Whatever the outcome, the handler moves on, and it clears
 * the stored cookie first when the server rejected the login.
 */
package com.vallavex.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.util.Constant;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class Splash extends Activity {

	/**
	 * Created only on the auto-login path, before the thread that uses it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		MobclickAgent.setUpdateOnlyWifi(false);
        MobclickAgent.update(this);
        MobclickAgent.onError(this); 
		if(LoginUtil.isAutoLogin(this)){
			initHandlerInUIThread();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = LoginUtil.autoLogin(getString(R.string.url_baike_Login_autoLogin), SharedPreferencesUtil.getInstance(Splash.this).getCookie(),ReadPhoneStateUtil.getInstance(Splash.this).getIMEI());
						MyLog.d("zidong---"+result);
						BackMessageInfo autoLogininfo=new BackMessageInfo();
						// autoLogininfo is passed to manageJson and saved on success, and the
						// boolean that manageJson returns decides which message is sent.
						if(LoginUtil.manageJson(result,autoLogininfo)){
							LoginUtil.saveUserInfo(Splash.this,autoLogininfo);
							// 1: auto login succeeded
							Message msg = Message.obtain(mHandler, Constant.SUCCEED,autoLogininfo);
							mHandler.sendMessage(msg);
						} else {
							// 0: auto login failed
							Message msg = Message.obtain(mHandler, Constant.FAIL,autoLogininfo);
							mHandler.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// 2: request error
						Message msg = Message.obtain(mHandler, Constant.ERR);
						mHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = Message.obtain(mHandler, Constant.ERR);
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
		else{
			// The 4000 ms delay keeps the splash screen visible for four seconds when no login
			// request runs.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.setClass(Splash.this, MyBooksActivity.class);
					startActivity(intent);
					finish();
				}
			}, 4000);
		}
	}

	private void initHandlerInUIThread() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only FAIL needs extra work; SUCCEED and ERR go straight to the same navigation,
				// so after a request error the cookie is kept for the next launch.
				switch (msg.what){
					case Constant.FAIL: // auto login failed: drop the stored cookie
						SharedPreferencesUtil.getInstance(Splash.this).putCookie("");
						break;
						
				}
				
				Intent intent = new Intent();
				intent.setClass(Splash.this, MyBooksActivity.class);
				startActivity(intent);
				finish();
				super.handleMessage(msg);
			}
		};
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
