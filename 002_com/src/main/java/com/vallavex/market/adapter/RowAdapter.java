package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of items shown one a row of the given layout: reuses the convert view or inflates the
 * layout, and leaves the binding of the row to the subclass. from names the keys a subclass reads
 * (null when it reads none).
 */
abstract class RowAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mData;
	private final int mLayout;
	protected final String[] mFrom;

	RowAdapter(Context context, List<T> data, String[] from, int layout) {
		mContext = context;
		mData = data;
		mFrom = from;
		mLayout = layout;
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
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		bind(row, mData.get(position));
		return row;
	}

	/** Shows item in row. */
	protected abstract void bind(View row, T item);
}
