package com.vallavex.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;

import java.util.List;
import java.util.Map;

/**
 * Category rows of a book (baike_categoty_item): the icon of the level (0 top level, 1 sub
 * category), the name under from[0], and an arrow on the top-level list.
 */
public class BaikeCategoryAdapter extends RowAdapter<Map<String, String>> {

	private final int mLevel;
	private final boolean mShowArrow;

	public BaikeCategoryAdapter(Context context, int level, ListView listView,
			List<Map<String, String>> data, String[] from, boolean parentList) {
		super(context, data, from, R.layout.baike_categoty_item);
		mLevel = level;
		mShowArrow = parentList;
	}

	@Override
	protected void bind(View row, Map<String, String> item) {
		((ImageView) row.findViewById(R.id.aiv_thumb)).setImageResource(
				mLevel == 0 ? R.drawable.parent_cat_icon : R.drawable.sub_cat_icon);
		((TextView) row.findViewById(R.id.tv_title)).setText(item.get(mFrom[0]));
		row.findViewById(R.id.imageView1).setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
	}
}
