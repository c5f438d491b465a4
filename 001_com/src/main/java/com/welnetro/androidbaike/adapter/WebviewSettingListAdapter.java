/*
 * Lists font-size choices, each a map whose "text" entry is shown in a checked row, and ticks the
 * row whose position equals the stored ART_FONT_SIZE setting. getView reuses recycled rows through
 * a holder kept in the view tag, then dealListItemView binds the text and reads the setting again
 * for every row it binds.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.List;
import java.util.Map;

public class WebviewSettingListAdapter extends ArrayAdapter<Map<String, String>> {

	public WebviewSettingListAdapter(Context context, List<Map<String, String>> appListData) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, appListData);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return (Map<String, String>) super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The adapter's context must be an Activity, because the row inflater is taken from it and
		// the cast fails for any other context.
		final Activity activity = (Activity) getContext();

		View rowView = convertView;

		ItemViewCache viewCache = null;

		// TODO 提升效率
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.art_font_size_setting_listview_item, null);

			viewCache = new ItemViewCache();

			viewCache.mCheckTextView = (CheckedTextView) rowView.findViewById(R.id.art_fontsize_setting_item_textview);

			// The holder stored in the tag lets a recycled row skip findViewById, and the else
			// branch relies on every row from this adapter carrying it.
			rowView.setTag(viewCache);

		} else {

			viewCache = (ItemViewCache) rowView.getTag();

		}

		dealListItemView(rowView, viewCache, position);

		return rowView;
	}

	private void dealListItemView(View convertView, ItemViewCache cache, int position) {
		Map<String, String> datapMap = getItem(position);

		String title = datapMap.get("text");
		cache.mCheckTextView.setText(title);

		String fontValue = CommonTool.getGlobal("Config", "ART_FONT_SIZE", convertView.getContext()); //$NON-NLS-1$
		if (fontValue != null) {
			// The stored value is a row index: "2" ticks the third row and unticks every other
			// row. A non-numeric value makes parseInt throw, and when nothing is stored the check
			// state is not touched.
			int intFontValue = Integer.parseInt(fontValue);
			if (position == intFontValue) {
				cache.mCheckTextView.setChecked(true);
			} else {
				cache.mCheckTextView.setChecked(false);
			}
		}
	}

	private static class ItemViewCache {

		public CheckedTextView mCheckTextView;

	}

	public static void main(String[] args) {
	}

}
