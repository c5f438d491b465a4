package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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

	/** The texts under id of the rows the list shows. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	/** Waits for the list screen's answer from the server and returns its list. */
	static ListView loadedList(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_newest);
		waitUntil("the list", () -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The book's Q&A, opened by a title button: checked to be the book's (its id and name). */
	static void assertOpensTheBooksQa(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent qa = started(screen, CommentReplyDetailActivity.class);
		assertTrue(qa.getBooleanExtra("isSingleProduct", false));
		assertEquals("getCommentDataById", qa.getStringExtra("action"));
		CommentReply comment = (CommentReply) qa.getSerializableExtra("comment");
		assertEquals(String.valueOf(BOOK_ID), comment.getBaikeId());
		assertEquals(BOOK_NAME, comment.getBaikeName());
	}

	/** The server goes down for a while (its address refuses connections). */
	static void stopServer() {
		ReplacementServer.start().stop();
	}
}
