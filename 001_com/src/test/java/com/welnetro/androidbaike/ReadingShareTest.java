package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.articleUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.callBridge;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vallavex.hdlgdx.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** Share from the article toolbar hands the chooser the text and the article's picture. */
@RunWith(RobolectricTestRunner.class)
public class ReadingShareTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void shareSendsTheTextAndThePicture() throws Exception {
		// the first listed article whose detail has a picture on the image host
		JSONArray all = articles(latestUrl(0, perPage()));
		int position = -1;
		JSONObject art = null;
		for (int i = 0; i < all.length() && art == null; i++) {
			JSONObject detail = json(articleUrl(all.getJSONObject(i).getInt("id"))).getJSONObject("value");
			if (detail.optString("image_url").contains("img.wikisite.example")) {
				position = i;
				art = detail;
			}
		}
		assertNotNull("an article with a picture", art);
		ArticleShow activity = ReadingArticleShowTest.open(all, position);
		callBridge(ReadingArticleShowTest.bridge(activity), "loadPage");

		activity.findViewById(R.id.art_toolbar_share_button).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = "【分享】" + art.getString("title") + "  http://" + app().getString(R.string.domain_name)
				+ "/article-" + art.getInt("id") + ".html【来自" + app().getString(R.string.app_name) + " Android App】";
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(text, send.getStringExtra("sms_body"));
		assertEquals("【分享】" + art.getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));

		// the attached picture is the "_s" thumbnail of the article's picture, as a file
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		File file = new File(stream.getPath());
		assertTrue(file.isFile());
		String img = art.getString("image_url");
		String thumb = (img.indexOf('_') > 0 ? img.substring(0, img.indexOf('_')) : img.substring(0, img.lastIndexOf('.')))
				+ "_s" + img.substring(img.lastIndexOf('.'));
		byte[] served = ReadingTestSupport.bytes(thumb);
		BitmapFactory.Options servedSize = new BitmapFactory.Options();
		servedSize.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(served, 0, served.length, servedSize);
		BitmapFactory.Options fileSize = new BitmapFactory.Options();
		fileSize.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), fileSize);
		assertEquals(servedSize.outWidth, fileSize.outWidth);
		assertEquals(servedSize.outHeight, fileSize.outHeight);
	}
}
