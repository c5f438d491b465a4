package com.vallavex.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.widget.AsyncImageView;

import java.util.List;
import java.util.Map;

/**
 * Rows of thumbnail, title and summary (thumb_title_sum_item); from names the keys of the three.
 */
public class ThumbTitleSumAdapter extends RowAdapter<Map<String, String>> {

	public ThumbTitleSumAdapter(Context context, ListView listView,
			List<Map<String, String>> data, String[] from) {
		super(context, data, from, R.layout.thumb_title_sum_item);
	}

	@Override
	protected void bind(View row, Map<String, String> item) {
		((AsyncImageView) row.findViewById(R.id.aiv_thumb)).setUrl(item.get(mFrom[0]));
		((TextView) row.findViewById(R.id.tv_title)).setText(item.get(mFrom[1]));
		((TextView) row.findViewById(R.id.tv_sum)).setText(item.get(mFrom[2]));
	}
}
