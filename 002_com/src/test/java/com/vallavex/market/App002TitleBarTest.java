package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.selvivan.market.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ReplacementServer;

/** 002-app.md A.25: the shared title bar of the market screens, reached from the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class App002TitleBarTest {

	private Application app;

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	/** A server this class's sandbox started is stopped, so tests in other sandboxes can start (and stop) theirs. */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.start().stop();
	}

	@Before
	public void freshProcess() throws Exception {
		App002Tests.resetAppStatics();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	@Test
	public void homeGoesToTheBookshelfAndSearchOpensTheSearchScreen() throws Exception {
		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		books.findViewById(R.id.baikekuheader_rightButton).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), market.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, market).setup().get();
		// Robolectric's TabHost starts no tab activity: start the first tab's as the tab host would
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
		Intent first = shadowOf(shadowOf(host).getSpecByTag("1")).getContentAsIntent();
		RecListActivity newest = Robolectric.buildActivity(RecListActivity.class, first).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		newest.findViewById(R.id.baikekuheader_rightButton).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse("search keeps the list open", newest.isFinishing());

		newest.findViewById(R.id.baikekuheader_leftButton).performClick();
		assertEquals(MyBooksActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue("home closes the list", newest.isFinishing());
	}

	@Test
	public void searchFromABookListClosesTheList() throws Exception {
		// a book list as the category screen opens it
		Intent list = new Intent(app, BaikeAppListActivity.class)
				.putExtra("applist_url", "http://www.vallavex.com/bk/applist/category_1.json")
				.putExtra("category_name", "语言学习");
		BaikeAppListActivity books = Robolectric.buildActivity(BaikeAppListActivity.class, list).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		books.findViewById(R.id.baikekuheader_rightButton).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(books.isFinishing());
	}
}
