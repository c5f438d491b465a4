package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.UITool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** UITool.setFav: the stored favourites (Config/favList, newest first) and the toasts. */
@RunWith(RobolectricTestRunner.class)
public class ReadingSetFavRulesTest {

	private static String stored() {
		return CommonTool.getGlobal("Config", "favList", app());
	}

	@Test
	public void addDuplicateRemoveAndEmpty() {
		UITool.setFav(10, "ADD", app());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[10]", stored());
		UITool.setFav(20, "ADD", app());
		assertEquals("[20,10]", stored());

		UITool.setFav(10, "ADD", app());
		assertEquals("已经收藏过", ShadowToast.getTextOfLatestToast());
		assertEquals("[20,10]", stored());

		UITool.setFav(20, "DEL", app());
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("[10]", stored());

		UITool.setFav(10, "DEL", app());
		assertNull("an empty list removes the key", stored());
		assertNull(CommonTool.getFavArtIdAllList(app()));
	}
}
