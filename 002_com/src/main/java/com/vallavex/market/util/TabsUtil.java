package com.vallavex.market.util;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvivan.market.R;

/**
 * Tabs of the market's tab host.
 */
public class TabsUtil {

	/**
	 * Adds a tab with tag index whose indicator is tab_main_nav (icon and label) and whose content
	 * is the activity of content.
	 */
	public static void addTab(TabHost tabs, String label, int iconSelectorRes, int index,
			Intent content) {
		View indicator = LayoutInflater.from(tabs.getContext()).inflate(R.layout.tab_main_nav,
				tabs.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.ivIcon)).setImageResource(iconSelectorRes);
		((TextView) indicator.findViewById(R.id.tvTitle)).setText(label);
		tabs.addTab(tabs.newTabSpec(String.valueOf(index)).setIndicator(indicator)
				.setContent(content));
	}
}
