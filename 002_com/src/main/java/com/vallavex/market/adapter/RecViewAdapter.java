package com.vallavex.market.adapter;

import android.content.Context;
import android.view.View;

import com.selvivan.market.R;
import com.vallavex.market.widget.AsyncImageView;

import java.util.List;
import java.util.Map;

/**
 * Gallery of recommended items (rec_view_item), each the image at its img_url.
 */
public class RecViewAdapter extends RowAdapter<Map<String, String>> {

	public RecViewAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, null, R.layout.rec_view_item);
	}

	@Override
	protected void bind(View row, Map<String, String> item) {
		((AsyncImageView) row.findViewById(R.id.aiv_rec)).setUrl(item.get("img_url"));
	}
}
