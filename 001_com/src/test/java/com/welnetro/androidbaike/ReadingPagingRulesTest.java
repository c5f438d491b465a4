package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.clickMore;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.footer;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.UITool;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** The paging end tests of the three article lists: the "more" footer goes exactly when the last row is in. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPagingRulesTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	private static int latestCount() throws Exception {
		return json(latestUrl(0, perPage())).getJSONObject("value").getInt("count");
	}

	@Test
	public void theLatestListPagesUntilItsCount() throws Exception {
		int count = latestCount();
		assertTrue("the server has more than one page of latest articles", count > perPage());
		ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		assertEquals(perPage(), dataRows(lv));
		while (footer(lv) != null) {
			clickMore(lv);
		}
		assertEquals(titles(articles(latestUrl(0, count))), rowTexts(lv, R.id.art_list_title));
	}

	@Test
	public void aCategoryListWithAShortFirstPageHasNoMoreFooter() throws Exception {
		JSONObject cat = ReadingArticleListTest.categoryWithArticles();
		int count = json(ReadingTestSupport.categoryListUrl(cat.getInt("id"), 0, perPage())).getJSONObject("value")
				.getInt("count");
		ArticleList activity = Robolectric.buildActivity(ArticleList.class, ReadingArticleListTest.articleList(cat))
				.setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		assertTrue("the category fits one page", count < perPage());
		assertEquals(count, dataRows(lv));
		assertNull(footer(lv));
	}

	@Test
	public void theFavouritesPageBeyondTheFirst() throws Exception {
		int n = perPage() + 2;
		JSONArray all = articles(latestUrl(0, n));
		assertEquals(n, all.length());
		for (int i = n - 1; i >= 0; i--) {
			UITool.setFav(all.getJSONObject(i).getInt("id"), "ADD", app());
		}
		ArticleFavList activity = ReadingFavouritesTest.openFavourites();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		assertEquals(perPage(), dataRows(lv));
		assertNotNull("more favourites than one page: the footer stays", footer(lv));
		// a tap on the footer row beside its button opens nothing
		lv.performItemClick(footer(lv), perPage(), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		clickMore(lv);
		assertNull(footer(lv));
		// each page shows the server's answer for that page's stored ids
		StringBuilder first = new StringBuilder();
		StringBuilder second = new StringBuilder();
		for (int i = 0; i < n; i++) {
			StringBuilder page = i < perPage() ? first : second;
			page.append(page.length() > 0 ? "," : "").append(all.getJSONObject(i).getInt("id"));
		}
		List<String> expected = titles(articles(ReadingFavouritesTest.favUrl(first.toString())));
		expected.addAll(titles(articles(ReadingFavouritesTest.favUrl(second.toString()))));
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));
	}
}
