/*
 * Turns an exception into a short Chinese message shown as a toast and, when a TextView is given,
 * also written into it; the two-argument form passes no view, so only the toast appears. Because
 * it creates toasts and may update a view, it belongs on the main thread.
 */
package com.vallavex.market.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 提示工具类
 * 
 */
public class ErrorAlertUtil {
	private static final String TAG = "ErrorAlertUtil";
	/**
	 * 在（主要是网络造成）程序失败的异常中对用户进行重新处理提示
	 * @param context
	 * @param v
	 * @param err
	 */
	public static void showReasonForFailure(Context context, TextView v, Exception err) {
		Log.d(TAG, "Toasting for exception: ", err);
		
		// Order matters: SocketTimeoutException, SocketException and UnknownHostException are all
		// IOExceptions, so they are tested before the general IOException branch; moved below it,
		// a timeout would get the generic network message.
		if (err instanceof SocketTimeoutException) {
			if (v != null) {
				v.setText("服务器请求超时");
			}
			Toast.makeText(context, "服务器请求超时", Toast.LENGTH_SHORT).show();
		} else if (err instanceof SocketException) {
			if (v != null) {
				v.setText("服务器没有响应");
			}
			Toast.makeText(context, "服务器没有响应", Toast.LENGTH_SHORT).show();
		} else if (err instanceof JSONException) {
			if (v != null) {
				v.setText("数据解析错误");
			}
			Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
		} else if(err instanceof NullPointerException){
			if (v != null) {
				// For a NullPointerException the view and the toast get different texts.
				v.setText("应用空指针错误错误");
			}
			Toast.makeText(context, "部分数据请求失败", Toast.LENGTH_SHORT).show();
		} else if (err instanceof UnknownHostException) {
			if (v != null) {
				v.setText("当前网络不可用");
			}
			Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else if(err instanceof IOException){
			// The IOException and fallback branches only toast and leave any view text as it was;
			// only the exact message "Request aborted" gets the "too frequent" text.
			if("Request aborted".equals(err.getMessage()))
				Toast.makeText(context, "当前操作过于频繁，请稍后", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "网络数据不可用", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,
				"应用程序发生未知错误，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 在（主要是网络造成）程序失败的异常中对用户进行重新处理提示
	 * @param context
	 * @param err
	 */
	public static void showReasonForFailure(Context context, Exception err) {
		ErrorAlertUtil.showReasonForFailure(context, null, err);
	}
}
