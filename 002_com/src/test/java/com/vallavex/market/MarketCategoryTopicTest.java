package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selvivan.market.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tabs 分类 and 专题, a row opening the books of that category or
 * topic (BaikeAppListActivity, titled by it), a book there opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketCategoryTopicTest extends QandaSupport {

	@Test
	public void aCategoryOpensItsBooksAndABookItsDetail() throws Exception {
		CategoryListAcitivity categories = loaded(Robolectric.buildActivity(CategoryListAcitivity.class));
		assertEquals("分类", categories.getTitleTextView().getText().toString());
		ListView list = (ListView) categories.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("语言学习", "健康生活", "科普知识"), rowTitles(list));

		shadowOf(list).performItemClick(0);
		Intent books = started(BaikeAppListActivity.class);
		assertEquals("语言学习", books.getStringExtra("category_name"));
		assertEquals(BK + "applist/category_1.json", books.getStringExtra("applist_url"));

		BaikeAppListActivity bookList = loaded(Robolectric.buildActivity(BaikeAppListActivity.class, books));
		assertEquals("语言学习", bookList.getTitleTextView().getText().toString());
		ListView rows = (ListView) bookList.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("常用英语口语", "日语入门"), rowTitles(rows));
		shadowOf(rows).performItemClick(1);
		assertBookDetail(started(BaikeDetailActivity.class), 421, "日语入门");
	}

	@Test
	public void aTopicOpensItsBooks() throws Exception {
		SpecTopicListActivity topics = loaded(Robolectric.buildActivity(SpecTopicListActivity.class));
		assertEquals("专题", topics.getTitleTextView().getText().toString());
		ListView list = (ListView) topics.findViewById(R.id.lv_newest);
		assertEquals(Arrays.asList("新手入门", "编辑推荐"), rowTitles(list));

		shadowOf(list).performItemClick(1);
		Intent books = started(BaikeAppListActivity.class);
		assertEquals("编辑推荐", books.getStringExtra("category_name"));
		BaikeAppListActivity bookList = loaded(Robolectric.buildActivity(BaikeAppListActivity.class, books));
		assertEquals("编辑推荐", bookList.getTitleTextView().getText().toString());
		assertEquals(Arrays.asList("天文知识", "家常菜谱", "中医养生"),
				rowTitles((ListView) bookList.findViewById(R.id.lv_newest)));
	}
}
