/*
 * Hosts five tabs in a TabHost, each running its own activity inside this ActivityGroup through
 * the local activity manager. The newest and recommend tabs both use RecListActivity and are told
 * apart by the EntryMode extra. The other tabs open the category, ranking and special-topic lists,
 * and all tabs are added in display order through TabsUtil.addTab.
 */
package com.vallavex.market;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.vallavex.market.util.TabsUtil;
import com.selvivan.market.R;

public class MainTabActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baikeku_tab);

		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		// setup with the local activity manager must come before adding tabs whose content is an
		// Intent.
		tabs.setup(getLocalActivityManager());

		Intent newestIntent = new Intent(this, RecListActivity.class);
		newestIntent.putExtra("EntryMode", RecListActivity.ENTRYMODE_NEWEST);

		Intent catIntent = new Intent(this, CategoryListAcitivity.class);

		Intent rankingIntent = new Intent(this, RankingListActivity.class);

		Intent recIntent = new Intent(this, RecListActivity.class);
		recIntent.putExtra("EntryMode", RecListActivity.ENTRYMODE_REC);

		Intent specIntent = new Intent(this, SpecTopicListActivity.class);

		TabsUtil.addTab(tabs, getString(R.string.tab_newest),
				R.drawable.tab_main_nav_newest_selector,
				1, newestIntent);

		TabsUtil.addTab(tabs, getString(R.string.tab_category),
				R.drawable.tab_main_nav_cat_selector,
				2, catIntent);

		TabsUtil.addTab(tabs, getString(R.string.tab_ranking),
				R.drawable.tab_main_nav_ranking_selector,
				3, rankingIntent);

		TabsUtil.addTab(tabs, getString(R.string.tab_recommend),
				R.drawable.tab_main_nav_rec_selector,
				4, recIntent);

		TabsUtil.addTab(tabs, getString(R.string.tab_special),
				R.drawable.tab_main_nav_special_selector,
				5, specIntent);

	}

}
