package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.menuItem;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** Job 7: the latest-articles tab shows the server's newest articles; its refresh button and menu reload. */
@RunWith(RobolectricTestRunner.class)
public class ReadingLatestTabTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void showsTheLatestArticlesAndReloads() {
		List<String> expected = titles(articles(latestUrl(0, perPage())));
		ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));

		ListAdapter before = lv.getAdapter();
		activity.findViewById(R.id.button_refresh).performClick();
		waitUntil("the reload by the refresh button", () -> lv.getAdapter() != before && dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));

		ListAdapter second = lv.getAdapter();
		activity.onOptionsItemSelected(menuItem("刷新"));
		waitUntil("the reload by the menu", () -> lv.getAdapter() != second && dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));
	}
}
