/*
 * Login screen: it checks the email and password with LoginUtil, then posts them with the device
 * IMEI on a worker thread. Results come back through mHandler, which onCreate creates on the UI
 * thread. The worker sends ERR for a transport error, SUCCEED after saving the user info and
 * email, or FAIL with the server's reply, and the handler dismisses the progress dialog shown on
 * click. On success, the jumppage extra chooses which screen to bring to the front before this one
 * finishes.
 */
package com.vallavex.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.Constant;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends TitleBarActivity implements View.OnClickListener {

	private EditText emailEditText;
	private EditText pdEditText;
	private Button loginButton;
	private Button registerButton;

	private ProgressDialog progressDialog;

	private Handler mHandler;

	/**
	 * This is 0 when the intent has no extras, and getInt also returns 0 for a missing key. Only a
	 * value equal to JUMP_COMMENT_REPLY or JUMP_REPLY opens another screen after login.
	 */
	private int jumppage;

	private BaikeMarketApplication application;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSubContentView(R.layout.login);
		application = (BaikeMarketApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			jumppage = bundle.getInt("jumppage");
		}
		getLeftButton().setVisibility(View.GONE);
		getRightButton().setVisibility(View.GONE);
		getWdButton().setVisibility(View.GONE);
		getTitleTextView().setText("登录");
		getViewId();
		initHandlerInUIThread();
		setViewListener();
	}

	private void getViewId() {
		emailEditText = (EditText) findViewById(R.id.email_view);
		pdEditText = (EditText) findViewById(R.id.password_view);
		loginButton = (Button) findViewById(R.id.loginbutton);
		registerButton = (Button) findViewById(R.id.registerbutton);

		// Prefills the email that setUserEmail stored after the last successful login.
		if (!SharedPreferencesUtil.getUserEmail(this).equals(""))
			emailEditText.setText(SharedPreferencesUtil.getUserEmail(this));
	}

	private void setViewListener() {

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!(AppTool.isNetworkReachable(LoginActivity.this))) {
					Toast.makeText(LoginActivity.this,
							"当前网络不可用，请检测网络设置", Toast.LENGTH_SHORT)
							.show();
				} else {

					final String emailString = emailEditText.getText()
							.toString();
					final String pdString = pdEditText.getText().toString();
					Log.d("MyLog", "-------" + emailString.equals("") + "---"
							+ pdString.equals(""));
					// When proving returns false, no request is sent and no dialog is shown.
					if (LoginUtil.proving(LoginActivity.this, emailString,
							pdString)) {
						// The request runs off the UI thread, and its result reaches the views
						// only through mHandler messages.
						new Thread(new Runnable() {

							@Override
							public void run() {
								String result = null;
								try {
									result = LoginUtil
											.login(
													getString(R.string.url_baike_Login_login),
													emailString,
													pdString,
													ReadPhoneStateUtil
															.getInstance(
																	LoginActivity.this)
															.getIMEI());
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									// A network error ends here, with message 2 alone.
									Message msg = Message.obtain(mHandler, Constant.ERR);
									mHandler.sendMessage(msg);
									return;
								} catch (IOException e) {
									e.printStackTrace();
									Message msg = Message.obtain(mHandler, Constant.ERR);
									mHandler.sendMessage(msg);
									return;
								}

								BackMessageInfo loginInfo = new BackMessageInfo();
								if (LoginUtil.manageJson(result, loginInfo)) {
									LoginUtil.saveUserInfo(LoginActivity.this,
											loginInfo);
									SharedPreferencesUtil.setUserEmail(
											LoginActivity.this, emailString);

									Message msg = Message.obtain(mHandler, Constant.SUCCEED,
											loginInfo);
									mHandler.sendMessage(msg);
								} else {
									Message msg = Message.obtain(mHandler, Constant.FAIL,
											loginInfo);
									mHandler.sendMessage(msg);
								}
							}
						}).start();
						// The thread starts first, but its message is handled on the UI thread
						// only after this click handler returns, so progressDialog is already
						// assigned by then.
						progressDialog = new ProgressDialog(LoginActivity.this);
						progressDialog.setIndeterminate(true);
						// Cancelling the dialog does not stop the thread; its message still
						// arrives and is handled.
						progressDialog.setCancelable(true);
						progressDialog.setTitle("登录中，请稍后");
						progressDialog.show();
					}
				}

			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			Intent intent = null;

			@Override
			public void onClick(View v) {
				intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				// The login screen closes when registration opens.
				LoginActivity.this.finish();
			}
		});

	}

	private void initHandlerInUIThread() {
		// new Handler() binds to the looper of the calling thread, here the UI thread, so
		// handleMessage can touch views.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder failAlert;
				// msg.obj is null for ERR; that case only shows a toast and does not read
				// loginInfo.
				BackMessageInfo loginInfo = (BackMessageInfo) msg.obj;
				switch (msg.what) {
				case Constant.FAIL:
					progressDialog.dismiss();
					failAlert = new AlertDialog.Builder(LoginActivity.this);
					failAlert.setCancelable(true);
					failAlert
							.setTitle("错误信息！")
							.setMessage(loginInfo.getMsg())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					failAlert.create().show();
					break;
				case Constant.SUCCEED:					
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					// Copies the stored user identifier into the application object.
					application.setUserIden(SharedPreferencesUtil.getInstance(LoginActivity.this).getUserIden());
					Intent intent = new Intent();
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (jumppage == Constant.JUMP_COMMENT_REPLY) {
						intent.setClass(LoginActivity.this, CommentReplyListActivity.class);
						startActivity(intent);
					}else if(jumppage == Constant.JUMP_REPLY){
						intent.setClass(LoginActivity.this, CommentReplyDetailActivity.class);
						startActivity(intent);
					}
					finish();
					break;
				case Constant.ERR:
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "网络不稳定请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Closes the screen when the clicked view is the title bar's left button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_leftButton:
			finish();
			break;
		default:
			break;
		}
	}
}
