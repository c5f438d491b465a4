package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Search from the title bar's search button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketSearchTest extends QandaSupport {

	private SearchActivity search;
	private EditText keyword;
	private ListView results;
	private TextView noResult;

	@Before
	public void openSearch() throws Exception {
		RankingListActivity ranking = loaded(Robolectric.buildActivity(RankingListActivity.class));
		ranking.getRightButton().performClick();
		Intent intent = started(SearchActivity.class);
		search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		keyword = (EditText) search.findViewById(R.id.searchEditText);
		results = (ListView) search.findViewById(R.id.listView1);
		noResult = (TextView) search.findViewById(R.id.textView1);
	}

	/** Waits for the answer of the search just started (the title spinner goes away). */
	private void answered() {
		assertTrue(waitFor(() -> search.getTitleProgressBar().getVisibility() == View.GONE));
	}

	private boolean enter() {
		return keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
				| keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aKeywordFindsItsBooksAnUnknownOneSaysSoAndCancelClearsIt() throws Exception {
		assertEquals("搜索", search.getTitleTextView().getText().toString());
		Button cancel = (Button) search.findViewById(R.id.cancelButton);
		assertEquals(View.GONE, cancel.getVisibility());

		keyword.setText("英语");
		assertEquals(View.VISIBLE, cancel.getVisibility());
		search.findViewById(R.id.searchbutton).performClick();
		answered();
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, noResult.getVisibility());
		assertEquals(Arrays.asList("常用英语口语"), rowTitles(results));
		shadowOf(results).performItemClick(0);
		assertBookDetail(started(BaikeDetailActivity.class), 107, "常用英语口语");

		keyword.setText("火星文");
		search.findViewById(R.id.searchbutton).performClick();
		for (int i = 0; i < 50; i++, Thread.sleep(20)) { // rows change on the main thread only
			assertEquals(1, results.getAdapter().getCount());
		}
		answered();
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, noResult.getVisibility());

		cancel.performClick();
		assertEquals("", keyword.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());
	}

	@Test
	public void enterSearchesAgainAfterAnOfflineTryAndNotWithoutAKeyword() throws Exception {
		setOffline();
		keyword.setText("日语");
		assertTrue(enter());
		assertEquals("当前网络不可用，请检测网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.getTitleProgressBar().getVisibility());

		setOnline();
		keyword.setText("");
		assertTrue(enter());
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals("no search without a keyword", View.GONE, search.getTitleProgressBar().getVisibility());

		keyword.setText("日语");
		assertTrue(enter());
		assertEquals(View.VISIBLE, search.getTitleProgressBar().getVisibility());
		answered();
		assertEquals(Arrays.asList("日语入门"), rowTitles(results));
	}
}
