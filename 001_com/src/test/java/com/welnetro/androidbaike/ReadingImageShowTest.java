package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.articleUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.callBridge;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.vallavex.hdlgdx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** A picture tapped in the article opens its big ("_950") variant in ImageShow; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingImageShowTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void aTappedPictureShowsBigAndATapClosesIt() throws Exception {
		JSONArray all = articles(latestUrl(0, perPage()));
		Pattern img = Pattern.compile("<img[^>]*src=\"([^\"]*img\\.wikisite\\.example[^\"]*)\"");
		int position = -1;
		String src = null;
		for (int i = 0; i < all.length() && src == null; i++) {
			Matcher m = img.matcher(json(articleUrl(all.getJSONObject(i).getInt("id"))).getJSONObject("value")
					.getString("content"));
			if (m.find()) {
				position = i;
				src = m.group(1);
			}
		}
		assertNotNull("an article with a picture in its text", src);
		ArticleShow article = ReadingArticleShowTest.open(all, position);

		// the page's onclick of the picture
		callBridge(ReadingArticleShowTest.bridge(article), "showImg", src);
		waitUntil("ImageShow started", () -> shadowOf(article).peekNextStartedActivity() != null);
		Intent started = shadowOf(article).getNextStartedActivity();
		assertEquals(ImageShow.class.getName(), started.getComponent().getClassName());
		String big = started.getStringExtra("imgURL");
		String ext = src.substring(src.lastIndexOf('.'));
		assertEquals((src.indexOf('_') > 0 ? src.substring(0, src.indexOf('_')) : src.substring(0, src.lastIndexOf('.')))
				+ "_950" + ext, big);

		ImageShow activity = Robolectric.buildActivity(ImageShow.class, started).setup().get();
		ImageView iv = (ImageView) activity.findViewById(R.id.art_show_iv);
		waitUntil("the big picture", () -> iv.getVisibility() == View.VISIBLE && iv.getDrawable() != null);
		assertEquals(View.GONE, activity.findViewById(R.id.art_show_iv_loading_pb).getVisibility());
		byte[] served = ReadingTestSupport.bytes(big);
		Bitmap expected = BitmapFactory.decodeByteArray(served, 0, served.length);
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		assertEquals(expected.getWidth(), shown.getWidth());
		assertEquals(expected.getHeight(), shown.getHeight());

		iv.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPictureThatCannotBeReadSaysSoAndCloses() {
		Intent intent = new Intent(ReadingTestSupport.app(), ImageShow.class)
				.putExtra("imgURL", "http://img.wikisite.example/pic/none_950.png");
		ImageShow activity = Robolectric.buildActivity(ImageShow.class, intent).setup().get();
		waitUntil("the error", activity::isFinishing);
		assertEquals("读取图片出错,请稍候再试!", ShadowToast.getTextOfLatestToast());
	}
}
