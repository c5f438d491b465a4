/*
 * Static, stateless helpers: a network-reachability check, toasts that skip empty text, an
 * external-storage mounted check, an indeterminate progress dialog that can be built or reused and
 * later dismissed, a null-or-empty string test, and conversion between Date and "yyyy-MM-dd
 * HH:mm:ss" text. The progress-dialog helpers return the dialog so the caller can keep it and pass
 * it back in, which makes a later call show the same instance instead of building a new one.
 */
package com.vallavex.market.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.selvivan.market.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提供APP相关工具的方法
 * 
 */
public class AppTool {
	/**
	 * 检查当前网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean isNetworkReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so null is read as "not
		// reachable" rather than treated as an error.
		NetworkInfo current = cm.getActiveNetworkInfo();
		if (current == null) {
			return false;
		}
		return (current.isAvailable());
	}

	/**
	 * 显示消息文本
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToastMsg(Context context, String msg) {
		showToastMsg(context, msg, 5);
	}

	/**
	 * 显示消息文本
	 * 
	 * @param context
	 * @param msg
	 * @param showTime
	 */
	public static void showToastMsg(Context context, String msg, int showTime) {
		// Null and empty messages are dropped, so callers can pass optional text without checking
		// it first.
		if (msg != null && !"".equals(msg)) {
			Toast.makeText(context, msg, showTime).show();
		}
	}

	/**
	 * 检查SDCard是否存在
	 */
	public static boolean isExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 显示对话框
	 * 
	 * @param context
	 * @param dialog
	 * @param title
	 * @param message
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context,
			ProgressDialog dialog, String title, String message) {
		// An existing dialog is only shown again; title, message and flags are applied only when a
		// new dialog is created here.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}

			// A null message falls back to the app's loading string resource.
			dialog.setMessage((message != null) ? message : context
					.getString(R.string.text_app_loading));
			dialog.setIndeterminate(true);
			//设置可以手动关闭
			dialog.setCancelable(true);
		}
		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示对话框
	 * 
	 * @param context
	 * @param dialog
	 * @param title
	 * @param message
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context,
			ProgressDialog dialog, int title, int message) {
		String titleString = null;
		// Only a positive id is looked up, so passing 0 means "no title"; the message id has no
		// such escape and must name a real string resource.
		if(title > 0){
			titleString = context.getString(title);
		}
		String messageString = context.getString(message);
		return showProgressDialog(context, dialog, titleString, messageString);
	}


	/**
	 * 关闭对话框
	 *
	 * @param dialog
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		// An IllegalArgumentException from dismiss is ignored so a dialog whose window is already
		// gone does not crash the caller; a null dialog still throws NullPointerException.
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	/***
	 * 判断一个字符串是否为空指针或空字符串
	 * @param str 要判断的字符串
	 * @return 如果字符串为空，则返回false，否则true
	 */
	public static boolean isNotBlank(String str){
		if (str == null || "".equals(str)) {
			return false;
		}
		return true;
	}

	public static String getSimpleFormatStr(Date date){
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dateStr = null;
		try {
			// A null date makes format throw; the catch logs it and the method returns null.
			dateStr = sf1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	public static Date getSimpleFormatDate(String date){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date newdate = null;
		try {
			// Text not matching the pattern, such as a date without the time part, logs the
			// ParseException and returns null; a null argument throws NullPointerException, which
			// is not caught here.
			newdate = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return newdate;
	}
}
