package com.welnetro.androidbaike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Shared steps of the reading-job tests (issue 5): waiting, the server's own answers, list rows. */
final class ReadingTestSupport {
	static final String API = "http://www.vallavex.com/api.php?datatype=json";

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
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** The replacement server's answer to url, read without the app (what the screen should show). */
	static String get(String url) {
		try {
			return new String(bytes(url), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	static byte[] bytes(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toByteArray();
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			throw new AssertionError("GET " + url, e);
		}
	}

	static JSONObject json(String url) {
		try {
			return new JSONObject(get(url));
		} catch (Exception e) {
			throw new AssertionError("JSON of " + url, e);
		}
	}

	/** value.articlelist of an article list answer (D.3). */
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

	/** The data rows of a list as shown: the text of each row's view idText (footer excluded). */
	static List<String> rowTexts(ListView lv, int idText) {
		ListAdapter adapter = lv.getAdapter();
		int rows = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows; i++) {
			View row = adapter.getView(i, null, lv);
			texts.add(((TextView) row.findViewById(idText)).getText().toString());
		}
		return texts;
	}

	static int dataRows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		return adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	/** The list's "more" footer, or null once the list has removed it. */
	static View footer(ListView lv) {
		if (lv.getFooterViewsCount() == 0) {
			return null;
		}
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, lv);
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
