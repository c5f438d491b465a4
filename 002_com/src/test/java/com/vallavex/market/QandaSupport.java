package com.vallavex.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.model.BaikeApp;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.service.CommentReplyService;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** What the Q&A, login and register tests share: the server, a fresh user state, waiting, and posting. */
abstract class QandaSupport {

	/** The server's account (data.json) and its nick. */
	static final String EMAIL = "test@example.com", PASSWORD = "test123", NICK = "测试用户";

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	/** SharedPreferencesUtil keeps the first test's preferences in a static: each test starts logged out. */
	@Before
	public void loggedOut() throws Exception {
		Field f = SharedPreferencesUtil.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most 10 s (the screens do real HTTP off the main thread). */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent intent(Class<?> type) {
		return new Intent(app(), type);
	}

	/** The intent CommentReplyDetailActivity gets for a book's questions (BaikeCatActivity's Q&A button). */
	static Intent bookQuestions(String baikeId, String baikeName) {
		return intent(CommentReplyDetailActivity.class).putExtra("isSingleProduct", true)
				.putExtra("action", "getCommentDataById")
				.putExtra("comment", new CommentReply(baikeId, baikeName, null, null, null, null, null));
	}

	/** The bookshelf holds these books, in this order (id, name pairs). */
	static void installBooks(Object... idsAndNames) {
		List<BaikeApp> books = new ArrayList<BaikeApp>();
		for (int i = 0; i < idsAndNames.length; i += 2) {
			BaikeApp b = new BaikeApp();
			b.mAppID = (Integer) idsAndNames[i];
			b.mAppName = (String) idsAndNames[i + 1];
			books.add(b);
		}
		AppsUtil.writeAppToFile(app(), books);
	}

	/** Logs in (or, with a nick, registers) through LoginUtil as the login screen does, and stores the user. */
	static BackMessageInfo logIn(String email, String password, String nick) throws Exception {
		String imei = ReadPhoneStateUtil.getInstance(app()).getIMEI();
		String answer = nick == null
				? LoginUtil.login(app().getString(R.string.url_baike_Login_login), email, password, imei)
				: LoginUtil.register(app().getString(R.string.url_baike_Login_register), email, password, nick, imei);
		BackMessageInfo info = new BackMessageInfo();
		assertTrue(answer, LoginUtil.manageJosn(answer, info));
		LoginUtil.saveUserInfo(app(), info);
		return info;
	}

	/** A user no other test has, logged in. */
	static BackMessageInfo newUser() throws Exception {
		String id = Long.toString(System.nanoTime(), 36);
		return logIn("qa" + id + "@example.com", "pw" + id, "问答" + id);
	}

	/** Posts as the stored user (anonymously when logged out), with the parameters the detail screen sends. */
	static void post(String baikeId, String pUuid, String content) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("action", "saveCommentForLoginUser");
		p.put("sid", ReadPhoneStateUtil.getInstance(app()).getIMEI());
		p.put("snick", URLEncoder.encode("Android手机用户", "UTF-8"));
		p.put("content", URLEncoder.encode(content, "UTF-8"));
		p.put("pUuid", pUuid);
		p.put("baikeId", baikeId);
		p.put("pCode", "011501");
		String cookie = "hduser=" + SharedPreferencesUtil.getInstance(app()).getCookie();
		assertTrue(content, new CommentReplyService(app()).sendComment(p, cookie).getMsg() != null);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of the list's adapter as the list draws it (headers count). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The detail screen's own loading row (the list's footer has one too). */
	static View loading(CommentReplyDetailActivity a) {
		ViewGroup content = (ViewGroup) a.findViewById(R.id.question_answer_list).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getId() == R.id.loading_layout) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no loading row");
	}

	/** The shown dialog with this title, or null. */
	static Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
				return d;
			}
		}
		return null;
	}
}
