package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvivan.market.R;
import com.vallavex.market.widget.AsyncImageView;

import java.util.List;
import java.util.Map;

/**
 * Gallery of recommended items (rec_view_item), each the image at its img_url.
 */
public class RecViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Map<String, String>> mData;

	public RecViewAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		mData = data;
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
		View item = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				R.layout.rec_view_item, parent, false);
		((AsyncImageView) item.findViewById(R.id.aiv_rec)).setUrl(mData.get(position).get("img_url"));
		return item;
	}
}
