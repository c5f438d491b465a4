package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebSettings;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** The font size dialog of the article page; the size picked is stored and applied on the next open. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFontSizeTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	private static ListView openDialog(ArticleShow activity) {
		activity.findViewById(R.id.art_toolbar_fontset_button).performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.art_fontsize_setting_listview);
	}

	private static boolean checked(ListView lv, int row) {
		return ((CheckedTextView) lv.getAdapter().getView(row, null, lv)
				.findViewById(R.id.art_fontsize_setting_item_textview)).isChecked();
	}

	@Test
	public void thePickedSizeIsAppliedStoredAndCheckedNextTime() throws Exception {
		JSONArray listed = ReadingArticleShowTest.listed(1);
		ArticleShow activity = ReadingArticleShowTest.open(listed, 0);
		assertEquals(WebSettings.TextSize.NORMAL, ReadingArticleShowTest.webView(activity).getSettings().getTextSize());

		ListView lv = openDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("极大", "大", "正常", "小", "极小"), rowTexts(lv, R.id.art_fontsize_setting_item_textview));
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		assertEquals(WebSettings.TextSize.SMALLER, ReadingArticleShowTest.webView(activity).getSettings().getTextSize());
		assertEquals("3", CommonTool.getGlobal("Config", "ART_FONT_SIZE", activity));
		assertTrue(shadowOf(dialog).hasBeenDismissed());

		ArticleShow again = ReadingArticleShowTest.open(listed, 0);
		assertEquals(WebSettings.TextSize.SMALLER, ReadingArticleShowTest.webView(again).getSettings().getTextSize());
		ListView lv2 = openDialog(again);
		for (int row = 0; row < 5; row++) {
			assertEquals("row " + row, row == 3, checked(lv2, row));
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.art_fontsize_setting_cancel_button).performClick();
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		assertEquals("3", CommonTool.getGlobal("Config", "ART_FONT_SIZE", again));
	}
}
