package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvivan.market.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The article list of a category. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookArticleListTest extends QandaSupport {

	private static final List<String> SHOPPING = Arrays.asList(
			"Do you take credit cards?", "Can I try it on?", "How much is it?");

	@Test
	public void theArticlesOfACategoryOpenTheArticleAndTheQa() {
		BaikeArticleListActivity articles = articleList(1077, "购物");
		assertEquals("购物", text(articles, R.id.baikekuheader_title));
		ListView list = loadedList(articles);
		assertEquals(SHOPPING, rowTexts(list, R.id.tv_title));
		assertEquals("询问价格。", text(list.getChildAt(2), R.id.tv_sum));

		shadowOf(list).performItemClick(2);
		Intent article = started(ArticleShow.class);
		assertEquals(BOOK_ID, article.getIntExtra("baike_id", -1));
		assertEquals(10710, article.getIntExtra("article_id", -1));
		assertEquals(2, article.getIntExtra("baike_position", -1));
		assertEquals(3, ((List<?>) article.getSerializableExtra("baike_list")).size());

		assertOpensTheBooksQa(articles, R.id.baikekuheader_rightButton);
	}

	@Test
	public void aFailedOrOfflineLoadAsksToRetryAndRetryingLoadsAgain() {
		stopServer();
		BaikeArticleListActivity failed;
		try {
			failed = articleList(1077, "购物");
			waitUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			startServer();
		}
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.text_newwork_invisible), shadowOf(retry).getMessage().toString());
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(SHOPPING, rowTexts(loadedList(failed), R.id.tv_title));
		assertEquals(View.GONE, failed.getTitleProgressBar().getVisibility());

		setOffline();
		ShadowAlertDialog.reset();
		BaikeArticleListActivity offline = articleList(1077, "购物");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.text_newwork_invisible), shadowOf(ask).getMessage().toString());
		assertNull(((ListView) offline.findViewById(R.id.lv_newest)).getAdapter());
		setOnline();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(SHOPPING, rowTexts(loadedList(offline), R.id.tv_title));
	}

	/** The article list as the category screens start it (their extras). */
	static BaikeArticleListActivity articleList(int categoryId, String categoryName) {
		return Robolectric.buildActivity(BaikeArticleListActivity.class, bookIntent(BaikeArticleListActivity.class)
				.putExtra("category_id", categoryId).putExtra("category_name", categoryName)).setup().get();
	}
}
