package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class BaikeCategoryAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mLevel;
	private final List<Map<String, String>> mData;
	private final String[] mFrom;
	private final boolean mShowArrow;

	public BaikeCategoryAdapter(Context context, int level, ListView listView,
			List<Map<String, String>> data, String[] from, boolean parentList) {
		mContext = context;
		mLevel = level;
		mData = data;
		mFrom = from;
		mShowArrow = parentList;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				R.layout.baike_categoty_item, parent, false);
		((ImageView) row.findViewById(R.id.aiv_thumb)).setImageResource(
				mLevel == 0 ? R.drawable.parent_cat_icon : R.drawable.sub_cat_icon);
		((TextView) row.findViewById(R.id.tv_title)).setText(mData.get(position).get(mFrom[0]));
		row.findViewById(R.id.imageView1).setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
		return row;
	}
}
