package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class BaikeArticleListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Map<String, String>> mData;
	private final String[] mFrom;

	public BaikeArticleListAdapter(Context context, ListView listView,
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
		return row;
	}
}
