package com.vallavex.market;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.selvivan.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The shared title bar of the market screens, reached from the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class App002TitleBarTest extends QandaSupport {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	@Test
	public void homeGoesToTheBookshelfAndSearchOpensTheSearchScreen() throws Exception {
		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		books.findViewById(R.id.baikekuheader_rightButton).performClick();
		Intent market = started(MainTabActivity.class);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, market).setup().get();
		// Robolectric's TabHost starts no tab activity: start the first tab's as the tab host would
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
		Intent first = shadowOf(shadowOf(host).getSpecByTag("1")).getContentAsIntent();
		RecListActivity newest = Robolectric.buildActivity(RecListActivity.class, first).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		newest.findViewById(R.id.baikekuheader_rightButton).performClick();
		started(SearchActivity.class);
		assertFalse("search keeps the list open", newest.isFinishing());

		newest.findViewById(R.id.baikekuheader_leftButton).performClick();
		started(MyBooksActivity.class);
		assertTrue("home closes the list", newest.isFinishing());
	}

	@Test
	public void searchFromABookListClosesTheList() throws Exception {
		// a book list as the category screen opens it
		Intent list = new Intent(app(), BaikeAppListActivity.class)
				.putExtra("applist_url", "http://www.vallavex.com/bk/applist/category_1.json")
				.putExtra("category_name", "语言学习");
		BaikeAppListActivity books = Robolectric.buildActivity(BaikeAppListActivity.class, list).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		books.findViewById(R.id.baikekuheader_rightButton).performClick();
		started(SearchActivity.class);
		assertTrue(books.isFinishing());
	}
}
