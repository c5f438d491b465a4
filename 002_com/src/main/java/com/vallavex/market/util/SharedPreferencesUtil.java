/*
 * Keeps the logged-in user's cookie, userId, userIden and userNick as strings in one private
 * preferences file, reached through a single shared instance. The email is kept in a second file
 * through static methods that need no instance. Each setter commits at once. Each getter returns
 * an empty string when its key was never written.
 */
package com.vallavex.market.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	/**
	 * Created on the first getInstance call and reused afterwards, so the preferences file opened
	 * then serves all later calls.
	 */
	private static SharedPreferencesUtil _instance = null;

	private SharedPreferencesUtil(Context context) {
		sharedPre = context.getSharedPreferences("com.vallavex.market.userinfo",
				ContextWrapper.MODE_PRIVATE);
		// One editor is kept and shared by every setter, and each commit writes its pending edits
		// synchronously.
		editor = sharedPre.edit();
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		if (_instance == null) {
			_instance = new SharedPreferencesUtil(context);
		}
		return _instance;
	}
	public void clean() {
		// Removes every key in the userinfo file, but the email survives because it is stored in
		// the separate useremail file.
		editor.clear().commit();
	}
	public void putCookie(String cookie) {
		editor.putString("cookie", cookie);
		editor.commit();
	}

	public String getCookie() {
		return sharedPre.getString("cookie", "");
	}
	
	public void putUserId(String userId) {
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getUserId() {
		return sharedPre.getString("userId", "");
	}
	
	public void putUserIden(String userIden){
		editor.putString("userIden", userIden);
		editor.commit();
	}
	
	public String getUserIden(){
		return sharedPre.getString("userIden", "");
	}
	
	public void putUserNick(String userNick){
		editor.putString("userNick", userNick);
		editor.commit();
	}
	
	public String getUserNick(){
		return sharedPre.getString("userNick", "");
	}

	public static void setUserEmail(Context context, String email) {
		SharedPreferences sharedPre = context.getSharedPreferences("com.vallavex.market.useremail",
				ContextWrapper.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPre.edit();
		editor.putString("userEmail", email);
		editor.commit();
	}

	public static String getUserEmail(Context context) {
		SharedPreferences sharedPre = 
			context.getSharedPreferences("com.vallavex.market.useremail",
				ContextWrapper.MODE_PRIVATE);
		return sharedPre.getString("userEmail", "");
	}

}
