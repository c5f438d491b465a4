package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.categoriesUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.categoryListUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** A category's article list, as the category tab starts it, and a row opening the article. */
@RunWith(RobolectricTestRunner.class)
public class ReadingArticleListTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	/** The first category (in the server's order) that has articles. */
	static JSONObject categoryWithArticles() throws Exception {
		JSONArray cats = json(categoriesUrl())
				.getJSONArray("value");
		for (int i = 0; i < cats.length(); i++) {
			if (articles(categoryListUrl(cats.getJSONObject(i).getInt("id"), 0, perPage())).length() > 0) {
				return cats.getJSONObject(i);
			}
		}
		throw new AssertionError("no category with articles");
	}

	/** The intent the category tab puts for the article list of category cat. */
	static Intent articleList(JSONObject cat) throws Exception {
		return new Intent(app(), ArticleList.class).putExtra("artListPara", "category_id=" + cat.getInt("id"))
				.putExtra("artCatName", cat.getString("category_name"));
	}

	@Test
	public void showsTheCategorysArticlesAndOpensOne() throws Exception {
		JSONObject cat = categoryWithArticles();
		JSONArray expected = articles(categoryListUrl(cat.getInt("id"), 0, perPage()));

		ArticleList activity = Robolectric.buildActivity(ArticleList.class, articleList(cat)).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);

		assertEquals(cat.getString("category_name"),
				((TextView) activity.findViewById(R.id.art_list_title)).getText().toString());
		List<String> shown = rowTexts(lv, R.id.art_list_title);
		assertEquals(titles(expected).subList(0, shown.size()), shown);
		assertEquals(Math.min(expected.length(), perPage()), shown.size());

		int position = shown.size() - 1;
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ArticleShow.class.getName(), started.getComponent().getClassName());
		Article article = (Article) ((AppParcelable) started.getParcelableExtra("ART_PARCELABLE")).getInfo();
		assertEquals(expected.getJSONObject(position).getInt("id"), article.getArt_id());
		@SuppressWarnings("unchecked")
		List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) started.getParcelableExtra("ART_ID_LIST")).getInfo();
		assertEquals(shown.size(), ids.size());
		for (int i = 0; i < ids.size(); i++) {
			assertEquals(expected.getJSONObject(i).getInt("id"), ids.get(i).getArt_id());
		}
		assertEquals(position, started.getIntExtra("ART_POSITION", -1));
	}
}
