package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.menuItem;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

/** The recommended apps tab lists the server's apps with icons; a row offers the download. */
@RunWith(RobolectricTestRunner.class)
public class ReadingAppListTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void listsTheAppsAndOffersTheDownload() throws Exception {
		JSONArray apps = json("http://www.vallavex.com/bk/reclist/huanliang1.json").getJSONObject("value")
				.getJSONArray("applist");
		int cut = Integer.parseInt(app().getString(R.string.app_list_summary_length));
		List<String> titles = new ArrayList<>();
		List<String> summaries = new ArrayList<>();
		int clickable = -1;
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			titles.add(a.getString("title"));
			String s = a.getString("summary");
			summaries.add(s.length() > cut ? s.substring(0, cut) + "..." : s);
			if (clickable < 0 && a.getLong("id") != -1) {
				clickable = i;
			}
		}

		AppList activity = Robolectric.buildActivity(AppList.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.app_list_lv);
		waitUntil("the apps", () -> dataRows(lv) > 0);
		assertEquals(titles, rowTexts(lv, R.id.app_list_title));
		assertEquals(summaries, rowTexts(lv, R.id.app_list_summary));
		for (int i = 0; i < apps.length(); i++) {
			ImageView icon = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.app_list_img);
			waitUntil("icon " + i, () -> icon.getDrawable() != null);
		}

		assertTrue("an app that can be downloaded", clickable >= 0);
		lv.performItemClick(lv.getAdapter().getView(clickable, null, lv), clickable, clickable);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将下载" + titles.get(clickable) + "...", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReadingTestSupport.idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apps.getJSONObject(clickable).getString("app_url"), view.getDataString());

		ListAdapter before = lv.getAdapter();
		activity.onOptionsItemSelected(menuItem("刷新"));
		waitUntil("the reloaded apps", () -> lv.getAdapter() != before && dataRows(lv) > 0);
		assertEquals(titles, rowTexts(lv, R.id.app_list_title));
	}
}
