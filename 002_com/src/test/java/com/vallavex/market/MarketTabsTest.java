package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvivan.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The market (MainTabActivity) from the bookshelf's right button, its five tabs.
 * Robolectric's TabHost keeps the tabs' specs and starts no tab screen: the first tab's screen is
 * started with the intent of its spec.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTabsTest extends QandaSupport {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no update check
	}

	@Test
	public void theBookshelfOpensFiveTabsAndTheFirstShowsTheNewestBooks() throws Exception {
		MyBooksActivity shelf = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		shelf.getRightButton().performClick();
		Intent market = started(MainTabActivity.class);

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, market).setup().get();
		ShadowTabHost host = Shadow.extract((TabHost) tabs.findViewById(R.id.tabhost));
		String[] labels = {"最新", "分类", "排行", "推荐", "专题"};
		Class<?>[] screens = {RecListActivity.class, CategoryListAcitivity.class, RankingListActivity.class,
				RecListActivity.class, SpecTopicListActivity.class};
		Intent[] contents = new Intent[5];
		for (int i = 0; i < 5; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(String.valueOf(i + 1)));
			TextView label = (TextView) spec.getIndicatorAsView().findViewById(R.id.tvTitle);
			assertEquals(labels[i], label.getText().toString());
			assertTrue(((ImageView) spec.getIndicatorAsView().findViewById(R.id.ivIcon)).getDrawable() != null);
			contents[i] = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), contents[i].getComponent().getClassName());
		}
		assertEquals(0, contents[0].getIntExtra("EntryMode", -1));
		assertEquals(1, contents[3].getIntExtra("EntryMode", -1));

		RecListActivity newest = loaded(Robolectric.buildActivity(RecListActivity.class, contents[0]));
		assertEquals("最新", newest.getTitleTextView().getText().toString());
		assertEquals("小百科简介", rowTitles((ListView) newest.findViewById(R.id.lv_newest)).get(0));
	}
}
