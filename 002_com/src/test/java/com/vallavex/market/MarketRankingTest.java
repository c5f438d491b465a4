package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.selvivan.market.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The tab 排行, the books best rated first; a row opens the book's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketRankingTest extends QandaSupport {

	@Test
	public void theBooksByRankEachOpeningItsDetail() throws Exception {
		RankingListActivity ranking = loaded(Robolectric.buildActivity(RankingListActivity.class));
		assertEquals("排行", ranking.getTitleTextView().getText().toString());
		ListView list = (ListView) ranking.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("家常菜谱", "常用英语口语", "天文知识", "中医养生", "小百科简介", "日语入门"),
				rowTitles(list));

		shadowOf(list).performItemClick(0);
		assertBookDetail(started(BaikeDetailActivity.class), 318, "家常菜谱");
	}
}
