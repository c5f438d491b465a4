package com.vallavex.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.widget.AsyncImageView;

import java.util.List;
import java.util.Map;

/**
 * Article rows (thumb_title_sum_item): image, title, summary under the keys of from; a row
 * without an image shows no thumbnail.
 */
public class BaikeArticleListAdapter extends RowAdapter<Map<String, String>> {

	public BaikeArticleListAdapter(Context context, ListView listView,
			List<Map<String, String>> data, String[] from) {
		super(context, data, from, R.layout.thumb_title_sum_item);
	}

	@Override
	protected void bind(View row, Map<String, String> item) {
		String image = item.get(mFrom[0]);
		AsyncImageView thumb = (AsyncImageView) row.findViewById(R.id.aiv_thumb);
		if (AppTool.isNotBlank(image) && !"null".equals(image)) {
			thumb.setVisibility(View.VISIBLE);
			thumb.setUrl(image);
		} else {
			thumb.setUrl(null);
			thumb.setVisibility(View.GONE);
		}
		((TextView) row.findViewById(R.id.tv_title)).setText(item.get(mFrom[1]));
		((TextView) row.findViewById(R.id.tv_sum)).setText(item.get(mFrom[2]));
	}
}
