package com.welnetro.androidbaike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * What the 001 tests share: waiting for the screens' background work, the tab children, the server's own answers
 * (read and posted without the app), list rows, menus, the network switch.
 */
final class ReadingTestSupport {
	static final String API = "http://www.vallavex.com/api.php?datatype=json";
	static final String COMMENT_URL = "http://comment.welnetro.com/commentDataForBaike.do";

	private ReadingTestSupport() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String baikeId() {
		return app().getString(R.string.app_baike_id);
	}

	static int perPage() {
		return Integer.parseInt(app().getString(R.string.art_list_per_count));
	}

	/** Runs what the main looper has queued (a dialog button's click is delivered through it). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background threads and tasks do the network), 10 s at most. */
	static void waitUntil(String what, BooleanSupplier cond) {
		waitUntil(what, cond, 10000);
	}

	/** Runs the main looper until cond holds, timeoutMs at most. */
	static void waitUntil(String what, BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until every AsyncTask queued on the default (serial) executor so far has finished and delivered. */
	static void drainAsyncTasks() {
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitUntil("queued AsyncTasks", () -> marker.getStatus() == AsyncTask.Status.FINISHED, 20000);
	}

	/** The content intent of TabWidget's tab `tag`. */
	static Intent tabIntent(TabWidget tabWidget, String tag) {
		return shadowOf(shadowOf(tabWidget.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Starts the activity that TabWidget's tab `tag` holds, with the tab's own content intent, as
	 * a child of tabWidget (getParent()): Robolectric's TabHost records the tabs but starts no child
	 * activities.
	 */
	static <T extends Activity> ActivityController<T> startTab(TabWidget tabWidget, String tag) {
		Intent content = tabIntent(tabWidget, tag);
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) classOf(content);
		ActivityController<T> child = Robolectric.buildActivity(type, content);
		shadowOf(child.get()).setParent(tabWidget);
		return child.setup();
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The replacement server's answer to url, read without the app (what the screen should show). */
	static String get(String url) {
		return new String(bytes(url), StandardCharsets.UTF_8);
	}

	static byte[] bytes(String url) {
		return http(url, null);
	}

	/** A form POST to the server (to seed data, or for its answer); form is already url-encoded. */
	static String post(String url, String form) {
		return new String(http(url, form), StandardCharsets.UTF_8);
	}

	private static byte[] http(String url, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (form != null) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream os = conn.getOutputStream()) {
						os.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					return out.toByteArray();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new AssertionError((form == null ? "GET " : "POST ") + url, e);
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Posts to the baike's Q&A as another device does (sid and snick: who); pUuid "0" asks a question. */
	static String postComment(String who, String content, String pUuid) {
		return post(COMMENT_URL, "action=saveCommentForLoginUser&sid=" + who + "&snick=" + who + "&content="
				+ enc(content) + "&baikeId=" + baikeId() + "&pCode=011501&pUuid=" + pUuid);
	}

	/** An e-mail address no earlier test has registered. */
	static String newEmail() {
		return "qa" + System.nanoTime() + "@example.com";
	}

	static JSONObject json(String url) {
		try {
			return new JSONObject(get(url));
		} catch (Exception e) {
			throw new AssertionError("JSON of " + url, e);
		}
	}

	/** value.articlelist of an article list answer. */
	static JSONArray articles(String url) {
		try {
			JSONObject value = json(url).getJSONObject("value");
			return value.isNull("articlelist") ? new JSONArray() : value.getJSONArray("articlelist");
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	static String categoriesUrl() {
		return "http://www.vallavex.com/api.php?m=category&datatype=json&a=list&baike_id=" + baikeId();
	}

	static String latestUrl(int start, int limit) {
		return API + "&m=article&a=new&baike_id=" + baikeId() + "&start=" + start + "&limit=" + limit;
	}

	static String categoryListUrl(int categoryId, int start, int limit) {
		return API + "&m=article&a=list&category_id=" + categoryId + "&baike_id=" + baikeId() + "&start=" + start
				+ "&limit=" + limit;
	}

	static String articleUrl(int articleId) {
		return API + "&m=article&a=view&baike_id=" + baikeId() + "&article_id=" + articleId;
	}

	static List<String> titles(JSONArray articles) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < articles.length(); i++) {
			titles.add(articles.optJSONObject(i).optString("title"));
		}
		return titles;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Row i as the list draws it. */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The data rows of a list as shown: the text of each row's view idText (footer excluded). */
	static List<String> rowTexts(ListView lv, int idText) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < dataRows(lv); i++) {
			texts.add(text(row(lv, i), idText));
		}
		return texts;
	}

	/** The data rows a list shows (its header and footer not counted); none before it has an adapter. */
	static int dataRows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list's "more" footer, or null once the list has removed it. */
	static View footer(ListView lv) {
		if (lv.getFooterViewsCount() == 0) {
			return null;
		}
		return row(lv, lv.getAdapter().getCount() - 1);
	}

	/** Taps the "more" button of the list's footer and waits until the next page is in. */
	static void clickMore(ListView lv) {
		int before = dataRows(lv);
		footer(lv).findViewById(R.id.lv_foot_btn_more).performClick();
		waitUntil("the next page", () -> dataRows(lv) > before);
	}

	/** The colour of a placeholder drawable (one solid shape each): tells which drawable is shown. */
	static int colorOf(Drawable drawable) {
		return ((GradientDrawable) drawable).getColor().getDefaultColor();
	}

	static int colorOf(int drawableId) {
		return colorOf(app().getDrawable(drawableId));
	}

	private static android.net.NetworkInfo network;

	/** Takes the device's network away (false) or gives it back (true). */
	static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connected) {
			shadowOf(cm).setActiveNetworkInfo(network);
		} else {
			network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** A menu item as the options menu hands it to onOptionsItemSelected (the code routes on titles). */
	static MenuItem menuItem(String title) {
		return new RoboMenuItem(app()).setTitle(title);
	}

	/** The item of the menu with this title, or null. */
	static MenuItem findItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** The item of the menu with this title, which the menu must have. */
	static MenuItem item(Menu menu, String title) {
		MenuItem item = findItem(menu, title);
		if (item == null) {
			throw new AssertionError("no menu item " + title);
		}
		return item;
	}

	/** Calls a method of a JavaScript bridge object the way the page does. */
	static Object callBridge(Object bridge, String name, Object... args) {
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(bridge, args);
				} catch (Exception e) {
					throw new AssertionError(name, e);
				}
			}
		}
		throw new AssertionError("no bridge method " + name);
	}
}
