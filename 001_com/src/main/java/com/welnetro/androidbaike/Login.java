/*
 * Signs a user in. The login button checks both fields, then a background AsyncTask posts the
 * email, the MD5 of the password, the app id from resources, a device UUID and "android". The JSON
 * reply is parsed on the UI thread. A reply with status 0 shows its msg; any other status whose
 * value object holds hduser stores hduser, userId, userIden and userNick in the "User" store and
 * closes the screen. Network errors and malformed replies end in a toast and leave the form open.
 * The register link replaces this screen with Register.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 登录的Activity */

public class Login extends AbstractArticleMenu {
	
	//Tag
	static final String TAG = "LoginActivity";
	
	//Fields
	String mHDUserCookie = null;
	String mUserId = null;
	String mUserIdEn = null;
	String mUserNick = null;
	//上一个Activity
	Activity mActivitySource = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		EditText edittextEmail = (EditText)findViewById(R.id.login_email_edittext);
		EditText edittextPass = (EditText)findViewById(R.id.login_pass_edittext);
		Button buttonLogin = (Button)findViewById(R.id.login_button);
		TextView tvRegTip = (TextView)findViewById(R.id.reg_tip_textview);
		buttonLogin.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// The emptiness check runs before trim, so input of only spaces passes and is sent
				// as an empty string.
				if(TextUtils.isEmpty(edittextEmail.getText()) || TextUtils.isEmpty(edittextPass.getText())){
					CommonTool.showToastLongTip(Login.this, "请输入邮箱或密码");
				}else{
					String strInputEmail = edittextEmail.getText().toString().trim();
					String strInputPass = edittextPass.getText().toString().trim();
					String strSourceId = getString(R.string.app_baike_id);
					String strId = CommonTool.getUUID(Login.this);
					//区别客户端的登录
					String strMobileType = "android";
					//构造post请求中的数据
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("email", strInputEmail));
					// Only the MD5 of the trimmed password goes into the posted fields, never the
					// typed text.
					nvps.add(new BasicNameValuePair("password", CommonTool.getMD5Str(strInputPass)));
					nvps.add(new BasicNameValuePair("sourceId", strSourceId));
					nvps.add(new BasicNameValuePair("id", strId));
					nvps.add(new BasicNameValuePair("mobileType", strMobileType));
					//post数据
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// Runs off the UI thread; its string is treated as a usable body only
							// when judgeNetworkError returns null for it.
							return CommonTool.postDataToUrl("http://passport.wiki-portal.example/mobile/login.do", Login.this, nvps, null);
						}

						@Override
						protected void onPostExecute(String strRet) {
							if(CommonTool.judgeNetworkError(strRet)==null){
								try{
									JSONObject jsonobjLogin = new JSONObject(strRet);
									// A reply lacking status or msg is dropped with no message to
									// the user.
									if((jsonobjLogin!=null) && (!jsonobjLogin.isNull("status")) && (!jsonobjLogin.isNull("msg"))){
										String strMsg = jsonobjLogin.getString("msg");
										int intStatus = jsonobjLogin.getInt("status");
										// Status 0 means the request was refused, and its msg is
										// shown as is; a nonzero status with no value field shows
										// nothing.
										if(intStatus == 0){
											CommonTool.showToastLongTip(Login.this, strMsg);
										}
										else if(!jsonobjLogin.isNull("value")){
											JSONObject jsonobjValue = jsonobjLogin.getJSONObject("value");
											if(jsonobjValue!=null){
												if(!jsonobjValue.isNull("hduser")){
													// The four values are stored in order. If userId,
													// userIden or userNick is missing, getString throws
													// after hduser is already stored, and the catch
													// shows the busy toast.
													mHDUserCookie = jsonobjValue.getString("hduser");
													//存储
													//Cookie
													CommonTool.setGlobal("User", "hduser", mHDUserCookie, Login.this);
													//用户ID
													CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), Login.this);
													//用户ID(encode)
													CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), Login.this);
													//用户昵称
													CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), Login.this);
													CommonTool.showToastLongTip(Login.this, "登录成功！");
													// Finishing happens only on success; every failure
													// path leaves the form open for another try.
													finish();
												}
												else{
													CommonTool.showToastLongTip(Login.this, "系统忙，请稍候再试！");
													Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");
												}
											}
											else{
												CommonTool.showToastLongTip(Login.this, "系统忙，请稍候再试！");
												Log.e(TAG, "jsonobjValue From Login Inteface: jsonobjValue is null!");
											}
										}
									}
								}catch(JSONException jsone){
									Log.e(TAG, jsone.getMessage(), jsone.fillInStackTrace());
									CommonTool.showToastLongTip(Login.this, "系统忙，请稍候再试！");
								}
							}else{
								// NETWORK_NOT_CONNECT_TIP marks a missing connection; any other
								// error string gets the generic network message.
								if(TextUtils.equals(CommonTool.NETWORK_NOT_CONNECT_TIP, strRet)){
									CommonTool.showToastLongTip(Login.this, "无网络连接，请稍候再登录！");
								}else{
									CommonTool.showToastLongTip(Login.this, "网络连接错误，请稍候再登录！");
								}
							}
						}
					}.execute();
				}
			}
		});
		tvRegTip.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(v.getContext(),Register.class);
				startActivity(intent);
				// Login is finished, so Register replaces it rather than stacking on top of it.
				finish();
			}
		});
	}
}
