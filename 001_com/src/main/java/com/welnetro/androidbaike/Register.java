/*
 * Creates an account and signs in with one request. The button checks three fields and builds a
 * sign value: the MD5 of a fixed-order query string made from the inputs plus a private key. It
 * posts the fields together with the client IP and that sign from an AsyncTask. The JSON reply is
 * handled as in Login: status 0 shows msg, otherwise a value object holding hduser is stored in
 * the "User" store and the screen closes. The login link replaces this screen with Login.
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

/** 注册的Activity */

public class Register extends AbstractArticleMenu {
	
	//Tag
	static final String TAG = "RegisterActivity";
	//Fields
	String mHDUserCookie = null;
	//上一个Activity
	Activity mActivitySource = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		getIntent();
		EditText edittextEmail = (EditText)findViewById(R.id.reg_email_edittext);
		EditText edittextNick = (EditText)findViewById(R.id.reg_nick_edittext);
		EditText edittextPass = (EditText)findViewById(R.id.reg_pass_edittext);
		Button buttonRegister = (Button)findViewById(R.id.reg_button);
		TextView tvLogin = (TextView)findViewById(R.id.login_tip_textview);
		buttonRegister.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// All three fields are checked before trimming, so spaces-only input passes and
				// becomes an empty string.
				if(TextUtils.isEmpty(edittextEmail.getText()) || TextUtils.isEmpty(edittextNick.getText()) || TextUtils.isEmpty(edittextPass.getText())){
					CommonTool.showToastLongTip(Register.this, "请输入邮箱、昵称或密码");
				}else{
					String strInputEmail = edittextEmail.getText().toString().trim();
					String strInputNick = edittextNick.getText().toString().trim();
					String strInputPass = edittextPass.getText().toString().trim();
					String strSourceId = getString(R.string.app_baike_id);
					String strId = CommonTool.getUUID(Register.this);
					//区别客户端的注册及登录
					String strMobileType = "android";
					//构造链接地址，并计算MD5签名
					StringBuffer sbURLCheck = new StringBuffer("");
					sbURLCheck.append("http://passport.wiki-portal.example/mobile/registerAndLogin.do");
					sbURLCheck.append("?");
					sbURLCheck.append("email=" + strInputEmail + "&");
					sbURLCheck.append("password=" + strInputPass + "&");
					sbURLCheck.append("nick=" + strInputNick + "&");
					sbURLCheck.append("id=" + strId + "&");
					sbURLCheck.append("mobileType=" + strMobileType + "&");
					sbURLCheck.append("sourceId=" + strSourceId + "&");
					sbURLCheck.append("privateKey=YOUR_PRIVATE_KEY");
					String strMd5Check = CommonTool.getMD5Str(sbURLCheck.toString());
					//构造post请求中的数据
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("email", strInputEmail));
					// The password is posted as typed after trimming, unlike Login, which posts
					// its MD5; the sign covers this same value.
					nvps.add(new BasicNameValuePair("password", strInputPass));
					nvps.add(new BasicNameValuePair("nick", strInputNick));
					nvps.add(new BasicNameValuePair("sourceId", strSourceId));
					nvps.add(new BasicNameValuePair("id", strId));
					nvps.add(new BasicNameValuePair("mobileType", strMobileType));
					// ip is posted but is not part of the signed string; a null IP is sent as an
					// empty string, and getIp is called twice.
					nvps.add(new BasicNameValuePair("ip", CommonTool.getIp()==null?"":CommonTool.getIp()));
					nvps.add(new BasicNameValuePair("sign", strMd5Check));
					//post数据
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// Posts to the same address that begins the signed string, without its
							// query part.
							return CommonTool.postDataToUrl("http://passport.wiki-portal.example/mobile/registerAndLogin.do", Register.this, nvps, null);
						}

						@Override
						protected void onPostExecute(String strRet) {
							if(CommonTool.judgeNetworkError(strRet)==null){
								try{
									JSONObject jsonobjRegister = new JSONObject(strRet);
									// A reply missing status or msg is ignored without feedback.
									if((jsonobjRegister!=null) && (!jsonobjRegister.isNull("status")) && (!jsonobjRegister.isNull("msg"))){
										String strMsg = jsonobjRegister.getString("msg");
										int intStatus = jsonobjRegister.getInt("status");
										// Status 0 shows the server's msg; a nonzero status
										// without a value field shows nothing.
										if(intStatus == 0){
											CommonTool.showToastLongTip(Register.this, strMsg);
										}
										else if(!jsonobjRegister.isNull("value")){
											JSONObject jsonobjValue = jsonobjRegister.getJSONObject("value");
											if(jsonobjValue!=null){
												if(!jsonobjValue.isNull("hduser")){
													// Same storage order as Login: a missing userId,
													// userIden or userNick throws after hduser is saved,
													// and the catch shows the busy toast.
													mHDUserCookie = jsonobjValue.getString("hduser");
													//存储
													//Cookie
													CommonTool.setGlobal("User", "hduser", mHDUserCookie, Register.this);
													//用户ID
													CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), Register.this);
													//用户ID(encode)
													CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), Register.this);
													//用户昵称
													CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), Register.this);
													CommonTool.showToastLongTip(Register.this, "注册成功！");
													// Only this success path stores the session and
													// closes the screen; every other path leaves the
													// form open.
													finish();
												}
												else{
													CommonTool.showToastLongTip(Register.this, "系统忙，请稍候再试！");
													Log.e(TAG, "jsonobjValue From Register Inteface: hduser Cookie is null!");
												}
											}
											else{
												CommonTool.showToastLongTip(Register.this, "系统忙，请稍候再试！");
												Log.e(TAG, "jsonobjValue From Register Inteface: jsonobjValue is null!");
											}
										}
									}
								}catch(JSONException jsone){
									Log.e(TAG, jsone.getMessage(), jsone.fillInStackTrace());
									CommonTool.showToastLongTip(Register.this, "系统忙，请稍候再试！");
								}
							}else{
								// Same split as in Login: the no-connection marker versus any
								// other network error.
								if(TextUtils.equals(CommonTool.NETWORK_NOT_CONNECT_TIP, strRet)){
									CommonTool.showToastLongTip(Register.this, "无网络连接，请稍候再登录！");
								}else{
									CommonTool.showToastLongTip(Register.this, "网络连接错误，请稍候再登录！");
								}
							}					
						}
					}.execute();
				}
			}
		});
		tvLogin.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(v.getContext(),Login.class);
				startActivity(intent);
				// Register is finished, so Login replaces it; the two screens swap rather than
				// stack.
				finish();
			}
		});
	}
}
