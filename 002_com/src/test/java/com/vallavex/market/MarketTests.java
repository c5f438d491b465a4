package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

/** What the market tests share: list rows, the started screen, images of a state, a server of test answers. */
final class MarketTests {

	static final String BK = "http://www.vallavex.com/bk/";

	private MarketTests() {
	}

	/** Starts the screen and waits until it has left its loading state (title spinner gone). */
	static <T extends TitleBarActivity> T loaded(ActivityController<T> controller) throws InterruptedException {
		T activity = controller.setup().get();
		assertTrue("loaded", App002Tests.waitFor(() -> activity.getTitleProgressBar().getVisibility() == View.GONE));
		return activity;
	}

	/** The titles (tv_title) of the list's rows, headers left out. */
	static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return titles;
		}
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
		return titles;
	}

	/** The next screen the app started, which must be of type target. */
	static Intent started(Class<? extends Activity> target) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("a screen was started", next);
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Checks that the intent opens the book detail of book id, named name, the way every list does. */
	static void assertBookDetail(Intent intent, int id, String name) {
		assertEquals(BaikeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, intent.getStringExtra("app_name"));
		assertEquals(BK + "res/" + id + "/app.json", intent.getStringExtra("app_url"));
	}

	/** Whether the image view shows the drawable resource res. */
	static boolean shows(ImageView view, int res) {
		return view.getDrawable() != null && view.getDrawable().getConstantState()
				== view.getContext().getDrawable(res).getConstantState();
	}

	/** A file that the replacement server ships (e.g. "img/loading.png"). */
	static byte[] serverFile(String name) throws IOException {
		try (InputStream in = ReplacementServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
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
