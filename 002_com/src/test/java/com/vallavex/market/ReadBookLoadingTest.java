package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvivan.market.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Opening a book, and the book's About. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookLoadingTest extends QandaSupport {

	private static final String DOMAIN = "内容来自：english.vallavex\n.com";
	private static final String CREATOR = "主       编：李老师";
	private static final String EXPERTS = "行家：王芳 张伟 刘洋 陈静 杨帆 赵敏 黄磊 周杰 吴昊等";

	@Test
	public void aBookOnTheShelfShowsItsInfoThenItsCategories() {
		BaikeLoadingActivity loading = openFromShelf();
		ImageView picture = (ImageView) loading.findViewById(R.id.index_baike_icon);
		assertTrue("the book's saved loading image", picture.getDrawable() instanceof BitmapDrawable);

		waitUntil("the book info", () -> text(loading, R.id.index_baike_creator_name).length() > 0);
		assertEquals(DOMAIN, text(loading, R.id.index_baike_creator_info));
		assertEquals(CREATOR, text(loading, R.id.index_baike_creator_name));
		assertEquals(EXPERTS, text(loading, R.id.index_baike_expert_info));
		ImageView creator = (ImageView) loading.findViewById(R.id.index_baike_creator_iv);
		waitUntil("the creator's image", () -> creator.getDrawable() instanceof BitmapDrawable);

		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent categories = started(BaikeCatActivity.class);
		assertEquals(BOOK_ID, categories.getIntExtra("baike_id", -1));
		assertEquals(BOOK_NAME, categories.getStringExtra("baike_name"));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void offlineTheCategoriesFollowWithoutInfoAndBackCancels() {
		setOffline();
		BaikeLoadingActivity offline = Robolectric.buildActivity(BaikeLoadingActivity.class,
				bookIntent(BaikeLoadingActivity.class)).setup().get();
		assertEquals("", text(offline, R.id.index_baike_creator_name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(BOOK_ID, started(BaikeCatActivity.class).getIntExtra("baike_id", -1));

		BaikeLoadingActivity cancelled = Robolectric.buildActivity(BaikeLoadingActivity.class,
				bookIntent(BaikeLoadingActivity.class)).setup().get();
		cancelled.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cancelled.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	@Test
	public void theAboutOfTheCategoryScreenShowsTheBookInfoOfTheLoadingScreen() {
		BaikeLoadingActivity loading = openFromShelf();
		waitUntil("the book info", () -> text(loading, R.id.index_baike_creator_name).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BaikeCatActivity categories = Robolectric.buildActivity(BaikeCatActivity.class,
				started(BaikeCatActivity.class)).setup().get();

		assertEquals("关于", text(categories, R.id.baikekuheader_leftButton));
		categories.findViewById(R.id.baikekuheader_leftButton).performClick();
		assertEquals(R.anim.slide_down2top, shadowOf(categories).getPendingTransitionEnterAnimationResourceId());
		BaikeAboutActivity about = Robolectric.buildActivity(BaikeAboutActivity.class,
				started(BaikeAboutActivity.class)).setup().get();
		assertEquals("关于", text(about, R.id.baikekuheader_title));
		assertTrue(((ImageView) about.findViewById(R.id.index_baike_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals(DOMAIN, text(about, R.id.index_baike_creator_info));
		assertEquals(CREATOR, text(about, R.id.index_baike_creator_name));
		assertEquals(EXPERTS, text(about, R.id.index_baike_expert_info));

		assertEquals("返回", text(about, R.id.baikekuheader_rightButton));
		about.findViewById(R.id.baikekuheader_rightButton).performClick();
		assertTrue(about.isFinishing());
		assertEquals(R.anim.slide_top2down, shadowOf(about).getPendingTransitionExitAnimationResourceId());
	}

	/** Taps the book on the bookshelf as the user does (first launch: the built-in books). */
	static BaikeLoadingActivity openFromShelf() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no client update check
		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shelf = (ListView) books.findViewById(R.id.lv_bookshelf);
		for (int i = 0; i < shelf.getCount(); i++) {
			if (BOOK_NAME.equals(text(shelf.getChildAt(i), R.id.lvItem_title))) {
				shadowOf(shelf).performItemClick(i);
			}
		}
		Intent open = started(BaikeLoadingActivity.class);
		assertEquals(BOOK_ID, open.getIntExtra("baike_id", -1));
		assertEquals(BOOK_NAME, open.getStringExtra("baike_name"));
		return Robolectric.buildActivity(BaikeLoadingActivity.class, open).setup().get();
	}
}
