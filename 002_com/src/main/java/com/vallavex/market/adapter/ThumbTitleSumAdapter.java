package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.widget.AsyncImageView;

import java.util.List;
import java.util.Map;

/**
 * Rows of thumbnail, title and summary (thumb_title_sum_item); from names the keys of the three.
 */
public class ThumbTitleSumAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Map<String, String>> mData;
	private final String[] mFrom;

	public ThumbTitleSumAdapter(Context context, ListView listView,
			List<Map<String, String>> data, String[] from) {
		mContext = context;
		mData = data;
		mFrom = from;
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
				R.layout.thumb_title_sum_item, parent, false);
		Map<String, String> item = mData.get(position);
		((AsyncImageView) row.findViewById(R.id.aiv_thumb)).setUrl(item.get(mFrom[0]));
		((TextView) row.findViewById(R.id.tv_title)).setText(item.get(mFrom[1]));
		((TextView) row.findViewById(R.id.tv_sum)).setText(item.get(mFrom[2]));
		return row;
	}
}
