package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.articles;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.perPage;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static com.welnetro.androidbaike.ReadingTestSupport.titles;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

/** Without a network a list screen offers the network settings and reloads when the user comes back. */
@RunWith(RobolectricTestRunner.class)
public class ReadingNoNetworkTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void offersTheSettingsAndReloadsOnReturn() {
		setNetwork(false);
		ArticleListNew activity = Robolectric.buildActivity(ArticleListNew.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.art_list_lv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		assertEquals("是否对网络进行设置?", shadowOf(dialog).getMessage().toString());
		assertEquals(null, lv.getAdapter());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReadingTestSupport.idle();
		IntentForResult settings = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(2, settings.requestCode);
		assertEquals("com.android.settings", settings.intent.getComponent().getPackageName());
		assertEquals("com.android.settings.WirelessSettings", settings.intent.getComponent().getClassName());
		assertEquals(2, shadowOf(activity).getResultCode());

		setNetwork(true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitUntil("the list", () -> lv.getAdapter() != null && dataRows(lv) > 0);
		assertEquals(titles(articles(latestUrl(0, perPage()))), rowTexts(lv, R.id.art_list_title));
	}
}
