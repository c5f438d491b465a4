package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;

import com.selvivan.market.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The tabs 最新 and 推荐 (RecListActivity), a gallery above the list of books. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketRecListTest extends QandaSupport {

	private RecListActivity open(int entryMode) {
		// as MainTabActivity's tab puts it
		Intent tab = new Intent(app(), RecListActivity.class).putExtra("EntryMode", entryMode);
		RecListActivity screen = loaded(Robolectric.buildActivity(RecListActivity.class, tab));
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery_rec);
		waitFor(() -> gallery.getAdapter() != null);
		return screen;
	}

	@Test
	public void newestShowsTheGalleryAndTheNewestBooksEachOpeningItsDetail() throws Exception {
		RecListActivity screen = open(0);
		assertEquals("最新", screen.getTitleTextView().getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("小百科简介", "天文知识", "常用英语口语", "家常菜谱", "中医养生", "日语入门"),
				rowTitles(list));
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery_rec);
		assertEquals(4, gallery.getAdapter().getCount());

		// the first picture is a book: its detail
		gallery.performItemClick(null, 0, 0);
		assertBookDetail(started(BaikeDetailActivity.class), 5194, "小百科简介");
		// a row: the list's first row comes after the gallery header
		shadowOf(list).performItemClick(2);
		assertBookDetail(started(BaikeDetailActivity.class), 612, "天文知识");
	}

	@Test
	public void recommendedShowsItsBooksAndAGalleryAppOpensTheAppDetail() throws Exception {
		RecListActivity screen = open(1);
		assertEquals("推荐", screen.getTitleTextView().getText().toString());
		assertEquals(Arrays.asList("天文知识", "常用英语口语", "家常菜谱", "中医养生"),
				rowTitles((ListView) screen.findViewById(R.id.lv_newest)));
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery_rec);
		assertEquals(5, gallery.getAdapter().getCount());

		// the second picture is another app (type 1): its own detail from forward_url
		gallery.performItemClick(null, 1, 1);
		Intent detail = started(AppDetailActivity.class);
		assertEquals("单词卡片", detail.getStringExtra("app_name"));
		assertEquals(BK + "app/9001.json", detail.getStringExtra("app_url"));
	}

	@Test
	public void theHeaderRowOpensNothingAndRowNOpensBookNMinusOne() throws Exception {
		RecListActivity screen = open(0);
		ListView list = (ListView) screen.findViewById(R.id.lv_newest);
		assertEquals(1, list.getHeaderViewsCount());

		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		assertBookDetail(started(BaikeDetailActivity.class), 5194, "小百科简介");
		shadowOf(list).performItemClick(6);
		assertBookDetail(started(BaikeDetailActivity.class), 421, "日语入门");
	}
}
