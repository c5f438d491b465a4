package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The two network sentinels of CommonTool reach the user as their messages. */
@RunWith(RobolectricTestRunner.class)
public class ReadingNetworkMessagesRulesTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void noNetworkSaysNoConnection() {
		ArticleClassifyList activity = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.catExpandableListView);
		waitUntil("the category tree", () -> elv.getExpandableListAdapter() != null);

		// back from the network settings, still without a network: the tree reloads from the network
		setNetwork(false);
		shadowOf(activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		waitUntil("the message", () -> ShadowToast.showedToast("无网络连接，请稍候重试"));
		// the worker thread's own tip reaches the screen too
		assertTrue(ShadowToast.showedToast("获取分类出错，请点击菜单键刷新后重试"));
		assertEquals(View.VISIBLE, elv.getVisibility());
	}

	@Test
	public void anUnreachableServerSaysNetworkError() {
		ReplacementServer.start().stop();
		try {
			ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
			ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
			waitUntil("the message", () -> ShadowToast.showedToast("网络连接错误，请设置好网络后，通过菜单键进行刷新"));
			assertEquals(0, dataRows(lv));
		} finally {
			ReplacementServer.start();
		}
	}
}
