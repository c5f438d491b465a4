package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selvivan.market.R;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A book's categories and its sub-categories. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookCategoryTest extends QandaSupport {

	private static final List<String> PARENTS = Arrays.asList("日常问候", "旅行出行", "购物");

	@Test
	public void theCategoriesOpenSubCategoriesArticlesAndTheQa() {
		BaikeCatActivity categories = categories();
		assertEquals(BOOK_NAME, text(categories, R.id.baikekuheader_title));
		ListView list = loadedList(categories);
		assertEquals(PARENTS, rowTexts(list, R.id.tv_title));

		// a category with children opens its sub-categories
		shadowOf(list).performItemClick(0);
		Intent sub = started(BaikeSubCatActivity.class);
		assertEquals("日常问候", sub.getStringExtra("category_name"));
		assertEquals(BOOK_ID, sub.getIntExtra("baike_id", -1));
		assertEquals(BOOK_NAME, sub.getStringExtra("baike_name"));

		// one without opens its article list
		shadowOf(list).performItemClick(2);
		assertOpensTheArticleList(1077, "购物");

		assertOpensTheBooksQa(categories, R.id.baikekuheader_rightButton);
	}

	@Test
	public void theSubCategoriesOpenTheirArticlesAndTheQa() {
		BaikeCatActivity categories = categories();
		shadowOf(loadedList(categories)).performItemClick(0);
		BaikeSubCatActivity subCategories = Robolectric.buildActivity(BaikeSubCatActivity.class,
				started(BaikeSubCatActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("日常问候", text(subCategories, R.id.baikekuheader_title));
		ListView list = (ListView) subCategories.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("见面寒暄", "告别用语"), rowTexts(list, R.id.tv_title));

		shadowOf(list).performItemClick(1);
		assertOpensTheArticleList(1073, "告别用语");

		assertOpensTheBooksQa(subCategories, R.id.baikekuheader_rightButton);
	}

	@Test
	public void onlyTopLevelCategoriesAreListedAndEachTakesItsOwnChildren() {
		BaikeCatActivity categories = categories();
		ListView list = loadedList(categories);
		assertEquals(PARENTS, rowTexts(list, R.id.tv_title));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertEquals("0", ((Map<?, ?>) list.getAdapter().getItem(i)).get("parent_id"));
		}
		shadowOf(list).performItemClick(1);
		started(BaikeSubCatActivity.class);
		List<String> children = new ArrayList<String>();
		for (Map<String, String> child : BaikeSubCatActivity.mCategories) {
			assertEquals("1074", child.get("parent_id"));
			children.add(child.get("category_name"));
		}
		assertEquals(Arrays.asList("机场", "酒店"), children);
	}

	@Test
	public void offlineTheLastAnswerForTheBookIsShown() {
		loadedList(categories()); // online: the answer is cached
		setOffline();
		BaikeCatActivity offline = categories();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) offline.findViewById(R.id.lv_newest);
		assertEquals(PARENTS, rowTexts(list, R.id.tv_title));
		assertEquals(View.GONE, offline.getTitleProgressBar().getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// another book never loaded online: nothing cached, nothing shown
		BaikeCatActivity other = Robolectric.buildActivity(BaikeCatActivity.class,
				new Intent(app(), BaikeCatActivity.class).putExtra("baike_id", 230).putExtra("baike_name", "中医养生"))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) other.findViewById(R.id.lv_newest)).getAdapter());
	}

	@Test
	public void aFailedLoadAsksToRetryAndRetryingLoadsAgain() {
		stopServer();
		BaikeCatActivity categories;
		try {
			categories = categories();
			waitUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			startServer();
		}
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.text_prompt), shadowOf(retry).getTitle().toString());
		assertEquals(app().getString(R.string.text_newwork_invisible), shadowOf(retry).getMessage().toString());
		ListView list = (ListView) categories.findViewById(R.id.lv_newest);
		assertNull(list.getAdapter());

		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(PARENTS, rowTexts(loadedList(categories), R.id.tv_title));
		assertEquals(View.GONE, categories.getTitleProgressBar().getVisibility());
		assertTrue(list.isShown());
	}

	@Test
	public void aLoadThatFailsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		CountDownLatch left = new CountDownLatch(1); // the request fails (through a proxy) once the screen is left
		try (TestServer proxy = new TestServer().on("/", ex -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			TestServer.send(ex, 503, "text/plain", new byte[0]);
		})) {
			URI at = URI.create(proxy.url("/"));
			System.setProperty("http.proxyHost", at.getHost());
			System.setProperty("http.proxyPort", String.valueOf(at.getPort()));
			Robolectric.buildActivity(BaikeCatActivity.class, bookIntent(BaikeCatActivity.class)).setup().destroy();
			left.countDown();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static BaikeCatActivity categories() {
		return Robolectric.buildActivity(BaikeCatActivity.class, bookIntent(BaikeCatActivity.class)).setup().get();
	}

	/** The screen started the article list of the category (its id and name), in this book. */
	private static void assertOpensTheArticleList(int categoryId, String categoryName) {
		Intent articles = started(BaikeArticleListActivity.class);
		assertEquals(categoryName, articles.getStringExtra("category_name"));
		assertEquals(categoryId, articles.getIntExtra("category_id", -1));
		assertEquals(BOOK_ID, articles.getIntExtra("baike_id", -1));
		assertEquals(BOOK_NAME, articles.getStringExtra("baike_name"));
	}
}
