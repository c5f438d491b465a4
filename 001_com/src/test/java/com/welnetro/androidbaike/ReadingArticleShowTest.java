package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.articleUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.callBridge;
import static com.welnetro.androidbaike.ReadingTestSupport.colorOf;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.menuItem;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * The article page, started as a list starts it, loads article.html and answers the page's
 * bridge calls with the server's article; previous/next move through the list; the menu's full-screen
 * mode hides and shows the toolbar and ad bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingArticleShowTest {
	static final String PAGE = "file:///android_asset/article.html";

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	/** The first n articles of the latest list, as a list screen has them. */
	static JSONArray listed(int n) {
		JSONArray all = articles(latestUrl(0, perPage()));
		assertTrue("the server lists at least " + n + " articles", all.length() >= n);
		JSONArray some = new JSONArray();
		for (int i = 0; i < n; i++) {
			some.put(all.optJSONObject(i));
		}
		return some;
	}

	/** Starts ArticleShow with the extras a list puts (ArticleList.goToArtShow) and waits for the page. */
	static ArticleShow open(JSONArray listed, int position) throws Exception {
		ArticleShow activity = Robolectric.buildActivity(ArticleShow.class, intent(listed, position)).setup().get();
		waitUntil("article.html", () -> PAGE.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
		return activity;
	}

	/** The intent a list starts ArticleShow with (ArticleList.goToArtShow). */
	static Intent intent(JSONArray listed, int position) throws Exception {
		JSONObject row = listed.getJSONObject(position);
		Article article = new Article();
		article.setArt_id(row.getInt("id"));
		article.setArt_title(row.getString("title"));
		article.setArt_summary(row.getString("summary"));
		article.setArt_image_url(row.getString("image_url"));
		ArrayList<ArticleId> ids = new ArrayList<>();
		for (int i = 0; i < listed.length(); i++) {
			ArticleId id = new ArticleId();
			id.setArt_id(listed.getJSONObject(i).getInt("id"));
			ids.add(id);
		}
		return new Intent(ReadingTestSupport.app(), ArticleShow.class)
				.putExtra("ART_PARCELABLE", new AppParcelable(article))
				.putExtra("ART_ID_LIST", new AppParcelable(ids))
				.putExtra("ART_POSITION", position);
	}

	static WebView webView(ArticleShow activity) {
		return (WebView) activity.findViewById(R.id.wv_art_show);
	}

	static Object bridge(ArticleShow activity) {
		return shadowOf(webView(activity)).getJavascriptInterface("artShowAction");
	}

	/** What the page receives as JS string literal. */
	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/** Waits until the page shows article id (after previous/next). */
	private static void waitForArticle(ArticleShow activity, int id) throws Exception {
		String title = json(articleUrl(id)).getJSONObject("value").getString("title");
		waitUntil("article " + id, () -> title.equals(callBridge(bridge(activity), "getArticleTitle")));
	}

	@Test
	public void thePageGetsTheServersArticleThroughTheBridge() throws Exception {
		JSONArray listed = listed(3);
		ArticleShow activity = open(listed, 1);
		JSONObject art = json(articleUrl(listed.getJSONObject(1).getInt("id"))).getJSONObject("value");
		Object bridge = bridge(activity);

		// the page's onload: loadPage() -> showArt(title, creator, summary, editors)
		callBridge(bridge, "loadPage");
		StringBuilder editors = new StringBuilder();
		JSONArray eds = art.optJSONArray("editors");
		for (int i = 0; eds != null && i < eds.length(); i++) {
			editors.append(i > 0 ? "、" : "").append(eds.getJSONObject(i).getString("username"));
		}
		assertEquals("javascript:showArt('" + js(art.getString("title")) + "','" + js(art.getString("create_user"))
				+ "','" + js(art.getString("summary")) + "','" + js(editors.toString()) + "')",
				shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals(art.getString("content"), callBridge(bridge, "getArticleContent"));
		JSONObject creatorImg = art.optJSONObject("creat_user_image");
		assertEquals(creatorImg == null ? "" : creatorImg.getString("image"), callBridge(bridge, "getArticleCreatorImg"));

		// the page has loaded: the article shows, the loading views go
		shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), PAGE);
		assertEquals(View.VISIBLE, webView(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.art_show_loading_pb).getVisibility());

		// the page's back link
		callBridge(bridge, "backLast");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previousAndNextMoveThroughTheList() throws Exception {
		JSONArray listed = listed(3);
		ArticleShow activity = open(listed, 1);
		View prev = activity.findViewById(R.id.art_toolbar_prev_button);
		View next = activity.findViewById(R.id.art_toolbar_next_button);

		next.performClick();
		waitForArticle(activity, listed.getJSONObject(2).getInt("id"));
		next.performClick();
		assertEquals("已经到当前分页的最后一篇文章！", ShadowToast.getTextOfLatestToast());

		prev.performClick();
		waitForArticle(activity, listed.getJSONObject(1).getInt("id"));
		prev.performClick();
		waitForArticle(activity, listed.getJSONObject(0).getInt("id"));
		prev.performClick();
		assertEquals("已经到第一篇文章！", ShadowToast.getTextOfLatestToast());

		next.performClick();
		waitForArticle(activity, listed.getJSONObject(1).getInt("id"));
	}

	@Test
	public void fullScreenModeHidesToolbarAndAdAndNormalModeBringsThemBack() throws Exception {
		ArticleShow activity = open(listed(1), 0);
		View toolbar = activity.findViewById(R.id.art_toolbar_layout);
		View ad = activity.findViewById(R.id.alvelin_layout);

		MenuItem item = menuItem("全屏模式").setIcon(R.drawable.menu_fullscreen);
		activity.onOptionsItemSelected(item);
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals("正常模式", item.getTitle().toString());
		assertEquals(colorOf(R.drawable.menu_nofullscreen), colorOf(item.getIcon()));

		activity.onOptionsItemSelected(item);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("全屏模式", item.getTitle().toString());
		assertEquals(colorOf(R.drawable.menu_fullscreen), colorOf(item.getIcon()));

		// "刷新" loads the article again from the network
		webView(activity).loadUrl("about:blank");
		activity.onOptionsItemSelected(menuItem("刷新"));
		waitUntil("the reloaded page", () -> PAGE.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
	}

	@Test
	public void aReadArticleOpensAgainFromTheCacheWithoutANetwork() throws Exception {
		JSONArray listed = listed(1);
		open(listed, 0);
		ReadingTestSupport.setNetwork(false);
		ArticleShow again = open(listed, 0);
		assertEquals(listed.getJSONObject(0).getString("title"), callBridge(bridge(again), "getArticleTitle"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loadsTheArticleOnReturnFromTheNetworkSettings() throws Exception {
		ReadingTestSupport.setNetwork(false);
		ArticleShow activity = Robolectric.buildActivity(ArticleShow.class, intent(listed(1), 0)).setup().get();
		assertNotNull("the settings are offered", ShadowAlertDialog.getLatestAlertDialog());
		ReadingTestSupport.setNetwork(true);
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		waitUntil("article.html", () -> PAGE.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
	}

	@Test
	public void openedByItsIdAloneNextSaysItIsTheLast() throws Exception {
		Intent intent = new Intent(ReadingTestSupport.app(), ArticleShow.class)
				.putExtra("artID", listed(1).getJSONObject(0).getInt("id"));
		ArticleShow activity = Robolectric.buildActivity(ArticleShow.class, intent).setup().get();
		waitUntil("article.html", () -> PAGE.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
		activity.findViewById(R.id.art_toolbar_next_button).performClick();
		assertEquals("已经到当前分页的最后一篇文章！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWithoutExtrasCloses() {
		ArticleShow activity = Robolectric.buildActivity(ArticleShow.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}
}
