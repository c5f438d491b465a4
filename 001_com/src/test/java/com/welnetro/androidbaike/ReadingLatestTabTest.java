package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.footer;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.menuItem;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** The latest-articles tab shows the server's newest articles; its refresh button and menu reload. */
@RunWith(RobolectricTestRunner.class)
public class ReadingLatestTabTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void showsTheLatestArticlesAndReloads() {
		JSONArray served = articles(latestUrl(0, perPage()));
		List<String> expected = titles(served);
		ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));
		// a row with an image_url shows the picture, a row without hides the picture's place
		boolean pictures = false;
		for (int i = 0; i < served.length(); i++) {
			ImageView img = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.art_list_img);
			if (served.optJSONObject(i).optString("image_url").isEmpty()) {
				assertEquals(View.GONE, img.getVisibility());
			} else {
				pictures = true;
				waitUntil("picture of row " + i, () -> img.getDrawable() != null);
			}
		}
		assertTrue("the server's list has pictures", pictures);

		ListAdapter before = lv.getAdapter();
		activity.findViewById(R.id.button_refresh).performClick();
		waitUntil("the reload by the refresh button", () -> lv.getAdapter() != before && dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));

		ListAdapter second = lv.getAdapter();
		activity.onOptionsItemSelected(menuItem("刷新"));
		waitUntil("the reload by the menu", () -> lv.getAdapter() != second && dataRows(lv) > 0);
		assertEquals(expected, rowTexts(lv, R.id.art_list_title));
	}

	@Test
	public void aTapOnTheFooterRowBesideItsButtonOpensNothing() {
		ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
		waitUntil("the first page", () -> dataRows(lv) > 0);
		lv.performItemClick(footer(lv), dataRows(lv), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
