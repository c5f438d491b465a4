package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.categoriesUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.json;
import static com.welnetro.androidbaike.ReadingTestSupport.menuItem;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static com.welnetro.androidbaike.ReadingTestSupport.text;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.vallavex.hdlgdx.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

/** The category tab shows the server's two-level tree and opens a category's article list. */
@RunWith(RobolectricTestRunner.class)
public class ReadingCategoryTabTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	/** The server's tree: top-level name -> its children (id, name); top-level ids alongside. */
	private final Map<String, List<JSONObject>> tree = new LinkedHashMap<>();
	private final Map<String, Integer> topIds = new LinkedHashMap<>();

	private void readTree() throws Exception {
		JSONArray cats = json(categoriesUrl())
				.getJSONArray("value");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.getInt("parent_id") == 0) {
				tree.put(c.getString("category_name"), new ArrayList<>());
				topIds.put(c.getString("category_name"), c.getInt("id"));
			}
		}
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			for (Map.Entry<String, Integer> top : topIds.entrySet()) {
				if (top.getValue() == c.getInt("parent_id")) {
					tree.get(top.getKey()).add(c);
				}
			}
		}
	}

	private ExpandableListView open(ArticleClassifyList activity) {
		ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.catExpandableListView);
		waitUntil("the category tree", () -> elv.getExpandableListAdapter() != null
				&& elv.getVisibility() == View.VISIBLE);
		return elv;
	}

	private void assertShowsTree(ExpandableListView elv) {
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		List<String> groups = new ArrayList<>(tree.keySet());
		assertEquals(groups.size(), adapter.getGroupCount());
		for (int g = 0; g < groups.size(); g++) {
			assertEquals(groups.get(g), text(adapter.getGroupView(g, false, null, elv), R.id.groupText));
			List<JSONObject> children = tree.get(groups.get(g));
			assertEquals(children.size(), adapter.getChildrenCount(g));
			for (int c = 0; c < children.size(); c++) {
				assertEquals(children.get(c).optString("category_name"),
						text(adapter.getChildView(g, c, c == children.size() - 1, null, elv), R.id.childText));
			}
		}
	}

	private static void assertOpensArticleList(ArticleClassifyList activity, int categoryId, String name) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull("ArticleList started", started);
		assertEquals(ArticleList.class.getName(), started.getComponent().getClassName());
		assertEquals("category_id=" + categoryId, started.getStringExtra("artListPara"));
		assertEquals(name, started.getStringExtra("artCatName"));
	}

	@Test
	public void showsTheTreeAndOpensACategory() throws Exception {
		readTree();
		ArticleClassifyList activity = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		ExpandableListView elv = open(activity);
		assertShowsTree(elv);
		assertEquals(View.GONE, activity.findViewById(R.id.elv_cat_loading_pb).getVisibility());

		// a group without children opens its list directly; a group with children expands
		List<String> groups = new ArrayList<>(tree.keySet());
		int leafGroup = -1;
		int parentGroup = -1;
		for (int g = 0; g < groups.size(); g++) {
			if (tree.get(groups.get(g)).isEmpty()) {
				leafGroup = g;
			} else if (parentGroup < 0) {
				parentGroup = g;
			}
		}
		assertTrue("the data has a category without children", leafGroup >= 0);
		assertTrue("the data has a category with children", parentGroup >= 0);

		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(leafGroup)), 0);
		assertOpensArticleList(activity, topIds.get(groups.get(leafGroup)), groups.get(leafGroup));

		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(parentGroup)), 0);
		assertTrue(elv.isGroupExpanded(parentGroup));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a child opens its list
		JSONObject child = tree.get(groups.get(parentGroup)).get(0);
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(parentGroup, 0)), 0);
		assertOpensArticleList(activity, child.getInt("id"), child.getString("category_name"));
	}

	@Test
	public void menuRefreshReloadsFromTheNetwork() throws Exception {
		readTree();
		ArticleClassifyList activity = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		ExpandableListAdapter first = open(activity).getExpandableListAdapter();

		activity.onOptionsItemSelected(menuItem("刷新"));
		ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.catExpandableListView);
		waitUntil("the reloaded tree", () -> elv.getExpandableListAdapter() != first
				&& elv.getVisibility() == View.VISIBLE);
		assertShowsTree(elv);
	}

	@Test
	public void opensACategoryAfterTheNetworkSettings() throws Exception {
		readTree();
		setNetwork(false);
		ArticleClassifyList activity = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReadingTestSupport.idle();
		IntentForResult settings = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(2, settings.requestCode);
		shadowOf(activity).clearNextStartedActivities();

		setNetwork(true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		opensALeafGroup(activity, open(activity));
	}

	@Test
	public void opensACategoryAfterAReloadWithoutTheNetwork() throws Exception {
		readTree();
		ArticleClassifyList activity = Robolectric.buildActivity(ArticleClassifyList.class).setup().get();
		ExpandableListView elv = open(activity);
		setNetwork(false);
		// back from the network settings with the network still off: the reload fails, the tree stays
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		waitUntil("the failed reload", () -> elv.getVisibility() == View.VISIBLE);
		setNetwork(true);
		opensALeafGroup(activity, elv);
	}

	/** A tap on a group without children opens its article list. */
	private void opensALeafGroup(ArticleClassifyList activity, ExpandableListView elv) {
		List<String> groups = new ArrayList<>(tree.keySet());
		int leafGroup = 0;
		while (!tree.get(groups.get(leafGroup)).isEmpty()) {
			leafGroup++;
		}
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(leafGroup)), 0);
		assertOpensArticleList(activity, topIds.get(groups.get(leafGroup)), groups.get(leafGroup));
	}
}
