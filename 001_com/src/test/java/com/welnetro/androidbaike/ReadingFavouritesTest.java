package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.colorOf;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.footer;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** Favourite an article from its toolbar; the favourites list, its check boxes, its empty state. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFavouritesTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	static String favUrl(String ids) {
		return "http://www.vallavex.com/api.php?m=article&a=collection_list&datatype=json&ids=" + ids;
	}

	/** The favourites list as the category tab's nav button "我的收藏" opens it. */
	static ArticleFavList openFavourites() {
		ArticleClassifyList tab = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		tab.findViewById(R.id.button_fav_my).performClick();
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(ArticleFavList.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ArticleFavList.class, started).setup().get();
	}

	@Test
	public void theArticleToolbarAddsAndRemovesTheFavourite() throws Exception {
		JSONArray listed = ReadingArticleShowTest.listed(1);
		int id = listed.getJSONObject(0).getInt("id");
		ArticleShow activity = ReadingArticleShowTest.open(listed, 0);
		ImageButton fav = (ImageButton) activity.findViewById(R.id.art_toolbar_fav_button);
		assertEquals(colorOf(R.drawable.art_toolbar_fav_n), colorOf(fav.getDrawable()));

		fav.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(colorOf(R.drawable.art_toolbar_fav_d), colorOf(fav.getDrawable()));
		assertEquals("[" + id + "]", CommonTool.getGlobal("Config", "favList", activity));

		fav.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(colorOf(R.drawable.art_toolbar_fav_n), colorOf(fav.getDrawable()));
		assertNull(CommonTool.getGlobal("Config", "favList", activity));
	}

	@Test
	public void theListShowsTheFavouritesAndItsCheckBoxRemovesOne() throws Exception {
		JSONArray listed = ReadingArticleShowTest.listed(3);
		for (int i = 0; i < 3; i++) {
			UITool.setFav(listed.getJSONObject(i).getInt("id"), "ADD", app());
		}
		// newest favourite first
		String ids = listed.getJSONObject(2).getInt("id") + "," + listed.getJSONObject(1).getInt("id") + ","
				+ listed.getJSONObject(0).getInt("id");
		List<String> expected = titles(articles(favUrl(ids)));

		ArticleFavList activity = openFavourites();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		waitUntil("the favourites", () -> dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));
		assertNull("one page only: no more footer", footer(lv));

		View row = lv.getAdapter().getView(1, null, lv);
		int removed = ((Article) lv.getAdapter().getItem(1)).getArt_id();
		CheckBox box = (CheckBox) row.findViewById(R.id.art_list_fav_checkbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertTrue(box.isChecked());
		box.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(("[" + ids + "]").replace(removed + ",", "").replace("," + removed + "]", "]"),
				CommonTool.getGlobal("Config", "favList", activity));

		// a row opens the article with the favourites as its previous/next list
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ArticleShow.class.getName(), started.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ArticleId> idList = (List<ArticleId>) ((AppParcelable) started.getParcelableExtra("ART_ID_LIST")).getInfo();
		assertEquals(3, idList.size());
		assertEquals(0, started.getIntExtra("ART_POSITION", -1));
	}

	@Test
	public void anEmptyListSaysSo() {
		ArticleFavList activity = openFavourites();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		assertEquals("收藏文章列表为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dataRows(lv));
		assertNull(footer(lv));
	}

	@Test
	public void afterARefreshARowOpensWithTheShownIds() throws Exception {
		JSONArray listed = ReadingArticleShowTest.listed(3);
		for (int i = 0; i < 3; i++) {
			UITool.setFav(listed.getJSONObject(i).getInt("id"), "ADD", app());
		}
		ArticleFavList activity = openFavourites();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_single_lv);
		waitUntil("the favourites", () -> dataRows(lv) == 3);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.art_list_fav_checkbox).performClick();
		activity.findViewById(R.id.button_refresh).performClick();
		waitUntil("the two left", () -> dataRows(lv) == 2);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) started.getParcelableExtra("ART_ID_LIST")).getInfo();
		assertEquals(((Article) lv.getAdapter().getItem(1)).getArt_id(), ids.get(1).getArt_id());
	}
}
