package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** About, reached through menu_common's "关于" of an article page (routed by title). */
@RunWith(RobolectricTestRunner.class)
public class ReadingAboutTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void showsNameVersionAndTheLink() throws Exception {
		JSONObject cat = ReadingArticleListTest.categoryWithArticles();
		ArticleList page = Robolectric.buildActivity(ArticleList.class, ReadingArticleListTest.articleList(cat))
				.setup().get();
		Menu common = new PopupMenu(page, new View(page)).getMenu();
		page.getMenuInflater().inflate(R.menu.menu_common, common);
		assertEquals("反馈", common.findItem(R.id.item_feedback).getTitle().toString());
		assertEquals("退出", common.findItem(R.id.item_exit).getTitle().toString());
		page.onOptionsItemSelected(common.findItem(R.id.item_about));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());

		About activity = Robolectric.buildActivity(About.class, started).setup().get();
		assertEquals("关于", ((TextView) activity.findViewById(R.id.about_title)).getText().toString());
		assertEquals(app().getString(R.string.app_name) + app().getString(R.string.app_ver) + "版",
				((TextView) activity.findViewById(R.id.about_row12)).getText().toString());
		TextView href = (TextView) activity.findViewById(R.id.baike_href);
		assertEquals("www.wiki-site.example", href.getText().toString());
		URLSpan[] links = ((Spanned) href.getText()).getSpans(0, href.getText().length(), URLSpan.class);
		assertEquals("http://www.wiki-site.example", links[0].getURL());

		// feedback goes to the analytics stand-in, which opens nothing
		activity.findViewById(R.id.feedback_about_btn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
