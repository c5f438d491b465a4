package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallavex.market.model.ApkUpdateInfo;
import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.model.BaikeApp;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.service.CommentReplyService;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ReplacementServer;

/**
 * What the 002 tests share: the replacement server, the state of a new process for each test, a bounded wait, the
 * started screen, list rows, the network switch, the user and posting, screenshots, a server of test answers.
 */
abstract class QandaSupport {

	/** The server's account (data.json) and its nick. */
	static final String EMAIL = "test@example.com", PASSWORD = "test123", NICK = "测试用户";

	/** A book the server holds (one of the three built-in books) and its name on the shelf. */
	static final int BOOK_ID = 107;
	static final String BOOK_NAME = "常用英语口语";

	static final String BK = "http://www.vallavex.com/bk/";

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	/**
	 * The server goes down (its address refuses connections): after each class, so that tests in other sandboxes
	 * can start (and stop) theirs, and within a test for a while.
	 */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.start().stop();
	}

	/**
	 * The app keeps state in statics, which outlive the application of one test in Robolectric's class loader:
	 * start each test from the state of a new process (SharedPreferencesUtil's instance: each test starts logged out).
	 */
	@Before
	public void freshProcess() throws Exception {
		Field prefs = SharedPreferencesUtil.class.getDeclaredField("_instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		AppsUtil.mBaikeID = -1;
		AppsUtil.mBaikeInfo = null;
		BaikeSubCatActivity.mCategories = null;
		MyBooksActivity.mIsEditMode = false;
		ApkUpdateInfo.localVersionCode = 0;
		ApkUpdateInfo.serverVersionCode = 0;
		ApkUpdateInfo.localVersionName = null;
		ApkUpdateInfo.serverVersionName = null;
		ApkUpdateInfo.updateContent = null;
		ApkUpdateInfo.downloadURL = null;
		ApkUpdateInfo.downloadDir = null;
		ApkUpdateInfo.packageName = null;
		ApkUpdateInfo.appName = null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until condition holds (worker threads talk to the server); at most 10 s. */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** As waitFor; the test fails when the condition does not hold in time. */
	static void waitUntil(String what, BooleanSupplier condition) {
		assertTrue("timed out waiting for " + what, waitFor(condition));
	}

	/** Starts the screen and waits until it has left its loading state (title spinner gone). */
	static <T extends TitleBarActivity> T loaded(ActivityController<T> controller) {
		T activity = controller.setup().get();
		assertTrue("loaded", waitFor(() -> activity.getTitleProgressBar().getVisibility() == View.GONE));
		return activity;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent intent(Class<?> type) {
		return new Intent(app(), type);
	}

	/** The intent a caller puts for a screen of this book. */
	static Intent bookIntent(Class<?> screen) {
		return intent(screen).putExtra("baike_id", BOOK_ID).putExtra("baike_name", BOOK_NAME);
	}

	/** The intent CommentReplyDetailActivity gets for a book's questions (BaikeCatActivity's Q&A button). */
	static Intent bookQuestions(String baikeId, String baikeName) {
		return intent(CommentReplyDetailActivity.class).putExtra("isSingleProduct", true)
				.putExtra("action", "getCommentDataById")
				.putExtra("comment", new CommentReply(baikeId, baikeName, null, null, null, null, null));
	}

	/** The next screen the app started, checked to be of the given class. */
	static Intent started(Class<?> screen) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Checks that the intent opens the book detail of book id, named name, the way every list does. */
	static void assertBookDetail(Intent intent, int id, String name) {
		assertEquals(BaikeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, intent.getStringExtra("app_name"));
		assertEquals(BK + "res/" + id + "/app.json", intent.getStringExtra("app_url"));
	}

	/** The book's Q&A, opened by a title button: checked to be the book's (its id and name). */
	static void assertOpensTheBooksQa(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent qa = started(CommentReplyDetailActivity.class);
		assertTrue(qa.getBooleanExtra("isSingleProduct", false));
		assertEquals("getCommentDataById", qa.getStringExtra("action"));
		CommentReply comment = (CommentReply) qa.getSerializableExtra("comment");
		assertEquals(String.valueOf(BOOK_ID), comment.getBaikeId());
		assertEquals(BOOK_NAME, comment.getBaikeName());
	}

	static void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void setOnline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Row i of the list's adapter as the list draws it (headers count). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts under id of the rows the list shows. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	/** The titles (tv_title) of the list's rows, headers left out. */
	static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return titles;
		}
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			titles.add(text(row(list, i), R.id.tv_title));
		}
		return titles;
	}

	/** Waits for the list screen's answer from the server and returns its list. */
	static ListView loadedList(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_newest);
		waitUntil("the list", () -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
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

	/** Whether the image view shows the drawable resource res. */
	static boolean shows(ImageView view, int res) {
		return view.getDrawable() != null && view.getDrawable().getConstantState()
				== view.getContext().getDrawable(res).getConstantState();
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
		assertTrue(answer, LoginUtil.manageJson(answer, info));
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

	/** A file that the replacement server ships (e.g. "img/loading.png"). */
	static byte[] serverFile(String name) throws IOException {
		try (InputStream in = ReplacementServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** Draws root into target/screenshots/name.png; fails on a blank picture. */
	static File screenshot(View root, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		Set<Integer> colours = new HashSet<Integer>();
		for (int p : pixels) {
			colours.add(p);
		}
		assertTrue("blank screenshot " + out, colours.size() > 10);
		return out;
	}

	/**
	 * A server of answers made by a test, on the address of www.vallavex.com (the hosts file) and a
	 * port of its own; url(path) is the address the app fetches.
	 */
	static final class TestServer implements AutoCloseable {
		private final HttpServer http;
		private final Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

		TestServer() throws IOException {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.vallavex.com"), 0), 0);
			http.start();
		}

		String url(String path) {
			return "http://www.vallavex.com:" + http.getAddress().getPort() + path;
		}

		/** Answers path with handler. */
		TestServer on(String path, HttpHandler handler) {
			http.createContext(path, ex -> {
				calls.merge(path, 1, Integer::sum);
				handler.handle(ex);
			});
			return this;
		}

		/** How many requests path has had. */
		int calls(String path) {
			return calls.getOrDefault(path, 0);
		}

		/** Answers path with status and body. */
		TestServer on(String path, int status, String type, byte[] body) {
			return on(path, ex -> send(ex, status, type, body));
		}

		/** Answers path with a JSON text. */
		TestServer json(String path, String json) {
			return on(path, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		}

		/** Answers path with status 503 the first time, then with body. */
		TestServer failsOnce(String path, String type, byte[] body) {
			int[] calls = {0};
			return on(path, ex -> {
				if (calls[0]++ == 0) {
					send(ex, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type, body);
				}
			});
		}

		static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
			try (ex) {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(status, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		}

		@Override
		public void close() {
			http.stop(0);
		}
	}
}
