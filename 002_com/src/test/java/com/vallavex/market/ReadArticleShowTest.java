package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvivan.market.R;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The article page (through assets/article.html and the bridge artShowAction) and the big
 * image. Robolectric's WebView runs no script: the tests call the bridge as the page does and
 * hand the WebViewClient the links a tap would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleShowTest extends QandaSupport {

	private static final String PAGE = "file:///android_asset/article.html";

	@Test
	public void theArticleIsShownThroughThePageAndItsImageLinkOpensTheBigImage() throws Exception {
		ArticleShow article = openArticle(2); // "How are you?": an image and two editors
		WebView page = (WebView) article.findViewById(R.id.wv_art_show);
		waitUntil("the article page", () -> PAGE.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.art_show_loading_pb).getVisibility());

		// the page defines showArt and calls only what the bridge has
		String html = asset("article.html");
		assertTrue(html.contains("function showArt(title, creator, summary, editors)"));
		Object bridge = shadowOf(page).getJavascriptInterface("artShowAction");
		Set<String> calls = new HashSet<String>();
		Matcher call = Pattern.compile("artShowAction\\.(\\w+)\\(").matcher(html);
		while (call.find()) {
			calls.add(call.group(1));
			bridge.getClass().getMethod(call.group(1)); // throws if the bridge lacks it
		}
		assertEquals(new HashSet<String>(Arrays.asList("loadPage", "getArticleContent", "getArticleCreatorImg",
				"backLast")), calls);

		// the page's calls: on load, then from showArt
		call(bridge, "loadPage");
		assertEquals("the page is used on the main thread", PAGE, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:showArt('How are you?','李老师','最常见的问候语及其回答。','王芳、张伟')",
				shadowOf(page).getLastLoadedUrl());
		String content = (String) call(bridge, "getArticleContent");
		assertTrue(content, content.startsWith("<p>How are you? 你好吗？</p>"));
		assertEquals("http://www.vallavex.com/bk/img/user.png", call(bridge, "getArticleCreatorImg"));

		// a tap on the article's image follows its link to att.welnetro.com: the big image opens
		Matcher link = Pattern.compile("href=\"(http://att\\.welnetro\\.com/[^\"]+)\"").matcher(content);
		assertTrue(content, link.find());
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, link.group(1)));
		waitUntil("the big image", () -> shadowOf(article).peekNextStartedActivity() != null);
		assertEquals("http://att.welnetro.com/pic/a1_950.png",
				started(ImageShow.class).getStringExtra("imgURL"));

		// any other link is swallowed
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.vallavex.com/bk/other.html"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(article).peekNextStartedActivity());

		call(bridge, "backLast");
		assertFalse(article.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(article.isFinishing());
	}

	@Test
	public void theBigImageShowsTheImageAndClosesOnTapBackOrFailure() {
		ImageShow image = bigImage("http://att.welnetro.com/pic/a1_950.png");
		ImageView view = (ImageView) image.findViewById(R.id.art_show_iv);
		waitUntil("the image", () -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, image.findViewById(R.id.art_show_iv_loading_pb).getVisibility());
		view.performClick();
		assertTrue(image.isFinishing());

		ImageShow back = bigImage("http://att.welnetro.com/pic/a1_950.png");
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());

		ImageShow missing = bigImage("http://att.welnetro.com/pic/none_950.png");
		waitUntil("the failed image to close", missing::isFinishing);
	}

	@Test
	public void previousAndNextStopAtTheEndsOfTheList() {
		ArticleShow first = openArticle(0);
		RoboMenu menu = new RoboMenu(first);
		first.onCreateOptionsMenu(menu);
		assertEquals("上一篇", menu.findItem(R.id.menuprevious).getTitle().toString());
		assertEquals("下一篇", menu.findItem(R.id.menunext).getTitle().toString());
		assertEquals("问答", menu.findItem(R.id.menuqa).getTitle().toString());

		shadowOf(first).clickMenuItem(R.id.menuprevious);
		assertEquals("已经到第一篇了", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).peekNextStartedActivity());
		shadowOf(first).clickMenuItem(R.id.menunext);
		assertNeighbour(first, 1, 10702);

		ArticleShow last = openArticle(2);
		shadowOf(last).clickMenuItem(R.id.menunext);
		assertEquals("已经到最后一篇了", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(last).peekNextStartedActivity());
		shadowOf(last).clickMenuItem(R.id.menuprevious);
		assertNeighbour(last, 1, 10702);
	}

	@Test
	public void theQaMenuOpensMyQaWhenLoggedInElseTheLogin() {
		ArticleShow article = openArticle(0);
		shadowOf(article).clickMenuItem(R.id.menuqa);
		assertEquals(1, started(LoginActivity.class).getIntExtra("jumppage", -1));

		SharedPreferencesUtil.getInstance(app()).putUserIden("reader-iden");
		shadowOf(article).clickMenuItem(R.id.menuqa);
		started(CommentReplyListActivity.class);
	}

	/** The article at position of the category 见面寒暄, opened from its article list. */
	private static ArticleShow openArticle(int position) {
		BaikeArticleListActivity articles = ReadBookArticleListTest.articleList(1072, "见面寒暄");
		ListView list = loadedList(articles);
		shadowOf(list).performItemClick(position);
		return Robolectric.buildActivity(ArticleShow.class, started(ArticleShow.class)).setup().get();
	}

	private static void assertNeighbour(ArticleShow from, int position, int articleId) {
		Intent next = started(ArticleShow.class);
		assertEquals(position, next.getIntExtra("baike_position", -1));
		assertEquals(articleId, next.getIntExtra("article_id", -1));
		assertEquals(BOOK_ID, next.getIntExtra("baike_id", -1));
		assertEquals(3, ((List<?>) next.getSerializableExtra("baike_list")).size());
		assertTrue(from.isFinishing());
	}

	private static ImageShow bigImage(String url) {
		return Robolectric.buildActivity(ImageShow.class, new Intent(app(), ImageShow.class).putExtra("imgURL", url))
				.setup().get();
	}

	/** Calls the bridge as the page does, on a thread of its own. */
	private static Object call(Object bridge, String method) throws Exception {
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		Object[] result = new Object[1];
		Thread js = new Thread(() -> {
			try {
				result[0] = m.invoke(bridge);
			} catch (ReflectiveOperationException e) {
				result[0] = e;
			}
		});
		js.start();
		js.join();
		return result[0];
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = app().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
