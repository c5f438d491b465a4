/*
 * Registration form screen. onCreate hides the title bar buttons, looks up the form widgets and
 * creates mHandler before wiring the register button, so a click can always post to an existing
 * handler. A click checks the network and validates input with LoginUtil.proving, then starts a
 * thread that calls LoginUtil.register and parses the reply with manageJson. On success it saves
 * the user locally. The thread posts SUCCEED, FAIL or ERR, and the handler restores the form and
 * shows a dialog or a toast, finishing the activity after a confirmed success.
 */
package com.vallavex.market;

import android.app.AlertDialog;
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
import com.selvivan.market.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 注册详细
 */
public class RegisterActivity extends TitleBarActivity implements View.OnClickListener{

    private EditText emailEditText;
    private EditText nickNameEditText;
    private EditText pdEditText;
    private Button registerButton;
    private EditText checkpdEditText;
    /**
     * Created on the main thread in initHandlerInUIThread; the registration thread only posts to
     * it and never touches views.
     */
    private Handler mHandler;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = setSubContentView(R.layout.register);
        // Left, right and Wd title bar buttons are hidden so the form is the only interaction.
        this.getLeftButton().setVisibility(View.GONE);
        this.getRightButton().setVisibility(View.GONE);
        this.getWdButton().setVisibility(View.GONE);
        this.getTitleTextView().setText("注册");
        getViewId();
        // Must run before setViewListener, otherwise a quick click could start a thread that posts
        // to a null handler.
        initHandlerInUIThread();
        setViewListener();
    }

    //获得视图组件信息的Id
    private void getViewId() {
        emailEditText = (EditText) findViewById(R.id.email_view);
        nickNameEditText = (EditText) findViewById(R.id.nickname_view);
        pdEditText = (EditText) findViewById(R.id.password_view);
        registerButton = (Button) findViewById(R.id.register_button);
        checkpdEditText = (EditText) findViewById(R.id.checkpassword_view);
    }

    //为视图组件设置监听事件
    private void setViewListener() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if (!AppTool.isNetworkReachable(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "当前网络不可用，请检测网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    //取得输入框的值	
                    final String emailString = emailEditText.getText().toString();
                    final String nickString = nickNameEditText.getText().toString();
                    final String pdString = pdEditText.getText().toString();
                    String checkpdString = checkpdEditText.getText().toString();
                    // The request is sent only when proving returns true; on false this handler
                    // does nothing more.
                    boolean isRight = LoginUtil.proving(RegisterActivity.this,emailString,nickString,pdString,checkpdString);
                    //当通过输入检测之后
                    if (isRight) {
                        //开启另外一个线程去通信  
                        new Thread(new Runnable() {
                            public void run() {
                                String result;
                                try {
                                    // Arguments go to register as URL, email, password, nickname,
                                    // then the device IMEI; nickname comes after password, unlike
                                    // the form order.
                                    result = LoginUtil.register(getString(R.string.url_baike_Login_register), emailString, pdString, nickString,ReadPhoneStateUtil.getInstance(RegisterActivity.this).getIMEI());
                                    Log.d("MyLog", "requestjieguo:---" + result);

                                    BackMessageInfo info = new BackMessageInfo();
                                    // manageJson fills info from the response. Only on success is
                                    // the user saved locally before the UI is told with what=1.
                                    if (LoginUtil.manageJson(result, info)) {
                                        LoginUtil.saveUserInfo(RegisterActivity.this, info);
                                        Message msg = Message.obtain(mHandler, Constant.SUCCEED, info);
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = Message.obtain(mHandler, Constant.FAIL, info);
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (ClientProtocolException e) {
                                    Message msg = Message.obtain(mHandler, Constant.ERR);
                                    mHandler.sendMessage(msg);
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    Message msg = Message.obtain(mHandler, Constant.ERR);
                                    mHandler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Loading state starts after the thread is launched; each of the three
                        // handled codes restores the form and hides the progress bar.
                        getTitleProgressBar().setVisibility(View.VISIBLE);
                        mView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    //初始化Handler
    private void initHandlerInUIThread() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The cast happens before the switch; for ERR obj is null, which casts without
                // error and is not read in that branch.
                BackMessageInfo info = (BackMessageInfo) msg.obj;
                switch (msg.what) {
                //处理注册成功
                case Constant.SUCCEED:
                    mView.setVisibility(View.VISIBLE);
                    getTitleProgressBar().setVisibility(View.GONE);
                    AlertDialog.Builder alert = new AlertDialog.Builder(RegisterActivity.this);
                    // Only the positive button finishes the activity; dismissing with back leaves
                    // the user on the form.
                    alert.setCancelable(true);
                    alert.setTitle("提示").setMessage("注册成功")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            RegisterActivity.this.finish();
                        }
                    });
                    alert.create().show();
                    break;	
                //	处理注册失败
                case Constant.FAIL:
                    mView.setVisibility(View.VISIBLE);
                    getTitleProgressBar().setVisibility(View.GONE);
                    AlertDialog.Builder failAlert = new AlertDialog.Builder(RegisterActivity.this);
                    failAlert.setCancelable(true);
                    // Shows the message that manageJson placed into info from the server reply.
                    failAlert.setTitle("错误信息！").setMessage(info.getMsg())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    failAlert.create().show();

                    break;
                // 连接网络失败处理
                case Constant.ERR:
                    mView.setVisibility(View.VISIBLE);
                    getTitleProgressBar().setVisibility(View.GONE);
                    Toast.makeText(RegisterActivity.this, "网络不稳定请稍后再试", Toast.LENGTH_SHORT).show();
                    break;	
                default:
                    break;
                }
                // Unknown codes fall to default and are passed to the base handler.
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the title bar right button id is handled.
        switch (v.getId()) {
        case R.id.baikekuheader_rightButton:
            Intent intent = new Intent(this,R.class);
            startActivity(intent);
            break;
        }
    }
}
