package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/** What the reading tests share: the replacement server, a bounded wait, the network switch. */
abstract class ReadBookSupport {

	/** A book the server holds (one of the three built-in books) and its name on the shelf. */
	static final int BOOK_ID = 107;
	static final String BOOK_NAME = "常用英语口语";

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	/** The app keeps state in statics, which outlive one test in Robolectric's class loader: start from a new process. */
	@Before
	public void freshProcess() throws Exception {
		AppsUtil.mBaikeID = -1;
		AppsUtil.mBaikeInfo = null;
		BaikeSubCatActivity.mCategories = null;
		Field prefs = SharedPreferencesUtil.class.getDeclaredField("_instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most 10 s (the worker threads do real HTTP). */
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

	/** The intent a caller puts for a screen of this book. */
	static Intent bookIntent(Class<?> screen) {
		return new Intent(app(), screen).putExtra("baike_id", BOOK_ID).putExtra("baike_name", BOOK_NAME);
	}

	/** The next activity the screen started, checked to be of the given class. */
	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}
}
