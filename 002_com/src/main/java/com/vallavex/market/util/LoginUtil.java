package com.vallavex.market.util;

import android.content.Context;
import android.widget.Toast;

import com.vallavex.market.model.BackMessageInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, registration and auto-login at the passport (the same forms as the reader app's), and the
 * stored user.
 */
public class LoginUtil {

	/** The market's app id, sent as the passport's sourceId. */
	private static final String SOURCE_ID = "xiaobaike";
	private static final String MOBILE_TYPE = "android";
	/** Key of the registration signature (a placeholder, as in the reader app). */
	private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True when a login cookie is stored. */
	public static boolean isAutoLogin(Context context) {
		return AppTool.isNotBlank(SharedPreferencesUtil.getInstance(context).getCookie());
	}

	/** Logs in again with the stored cookie; returns the passport's answer. */
	public static String autoLogin(String url, String cookie, String imei) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hduser", cookie);
		form.put("sourceId", SOURCE_ID);
		form.put("id", imei);
		form.put("mobileType", MOBILE_TYPE);
		return HttpUtil.post(url, form);
	}

	/** Logs in (the password is sent as its MD5); returns the passport's answer. */
	public static String login(String url, String email, String pwd, String imei)
			throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("email", email.trim());
		form.put("password", MD5Util.md5(pwd.trim()));
		form.put("sourceId", SOURCE_ID);
		form.put("id", imei);
		form.put("mobileType", MOBILE_TYPE);
		return HttpUtil.post(url, form);
	}

	/** Registers and logs in; returns the passport's answer. */
	public static String register(String url, String email, String pwd, String nick, String imei)
			throws IOException {
		email = email.trim();
		pwd = pwd.trim();
		nick = nick.trim();
		String sign = MD5Util.md5(url + "?email=" + email + "&password=" + pwd + "&nick=" + nick
				+ "&id=" + imei + "&mobileType=" + MOBILE_TYPE + "&sourceId=" + SOURCE_ID
				+ "&privateKey=" + PRIVATE_KEY);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("email", email);
		form.put("password", pwd);
		form.put("nick", nick);
		form.put("sourceId", SOURCE_ID);
		form.put("id", imei);
		form.put("mobileType", MOBILE_TYPE);
		form.put("ip", getIp());
		form.put("sign", sign);
		return HttpUtil.post(url, form);
	}

	/**
	 * Fills info from a passport answer {"status","msg","value":{"hduser","userId","userIden",
	 * "userNick"}}; true when status is 1 and the user is there. Null or unreadable text is false.
	 */
	public static boolean manageJson(String json, BackMessageInfo info) {
		if (json == null) {
			return false;
		}
		try {
			JSONObject answer = new JSONObject(json);
			int status = answer.optInt("status", 0);
			info.setStatus(String.valueOf(status));
			info.setMsg(JSONUtil.getRawString("msg", answer));
			JSONObject user = answer.optJSONObject("value");
			if (status != 1 || user == null || user.isNull("hduser")) {
				return false;
			}
			info.setHduser(user.getString("hduser"));
			info.setUserid(JSONUtil.getRawString("userId", user));
			info.setUserIden(JSONUtil.getRawString("userIden", user));
			info.setUserNick(JSONUtil.getRawString("userNick", user));
			return true;
		} catch (JSONException e) {
			MyLog.d("passport answer not readable: " + json);
			return false;
		}
	}

	/** Stores the user: the hduser value as the cookie, and the user's id, iden and nick. */
	public static void saveUserInfo(Context context, BackMessageInfo info) {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(context);
		prefs.putCookie(info.getHduser());
		prefs.putUserId(info.getUserid());
		prefs.putUserIden(info.getUserIden());
		prefs.putUserNick(info.getUserNick());
	}

	/** Checks the login form; shows what is wrong. */
	public static boolean proving(Context context, String email, String pwd) {
		if (!AppTool.isNotBlank(email.trim()) || !AppTool.isNotBlank(pwd.trim())) {
			return tell(context, "请输入邮箱和密码");
		}
		if (!EMAIL.matcher(email.trim()).matches()) {
			return tell(context, "邮箱格式不正确");
		}
		return true;
	}

	/** Checks the registration form; shows what is wrong. */
	public static boolean proving(Context context, String email, String nick, String pwd,
			String pwdAgain) {
		if (!AppTool.isNotBlank(email.trim()) || !AppTool.isNotBlank(nick.trim())
				|| !AppTool.isNotBlank(pwd.trim())) {
			return tell(context, "请输入邮箱、昵称和密码");
		}
		if (!EMAIL.matcher(email.trim()).matches()) {
			return tell(context, "邮箱格式不正确");
		}
		if (!pwd.equals(pwdAgain)) {
			return tell(context, "两次输入的密码不一致");
		}
		return true;
	}

	private static boolean tell(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** This device's first IPv4 address other than loopback, or "". */
	private static String getIp() {
		try {
			Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
			if (nifs == null) {
				return "";
			}
			for (NetworkInterface nif : Collections.list(nifs)) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			MyLog.d("no network interfaces: " + e.getMessage());
		}
		return "";
	}
}
