package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.tool.ImageDownloadTask;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each inflated row in a map keyed by position and binds the item's data each time the row
 * is shown.
 */
public class AppListAdapter extends ArrayAdapter<App> {
	private Map<Integer, View> viewMap = new WeakHashMap<Integer, View>();

	public AppListAdapter(Context context, List<App> objs) {
		super(context, 0, objs);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public App getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) this.getContext();
		// convertView is ignored; rows come only from viewMap, whose weakly held Integer keys may
		// be dropped at any time, forcing a rebuild.
		View rowView = viewMap.get(position);
		ItemViewCache viewCache = null;
		if (rowView == null) 
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.applist_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewAppTitle = (TextView) rowView.findViewById(com.vallavex.hdlgdx.R.id.app_list_title);
			viewCache.mTextViewAppSummary = (TextView) rowView.findViewById(com.vallavex.hdlgdx.R.id.app_list_summary);
			viewCache.mImageView = (ImageView) rowView.findViewById(com.vallavex.hdlgdx.R.id.app_list_img);
			rowView.setTag(viewCache);
			viewMap.put(position, rowView);
		}
		else 
		{
			viewCache = (ItemViewCache) rowView.getTag();
		}
		// Bound every time, so a row taken from the map shows the item now at its position.
		dealListItemView(rowView, viewCache, position);
		return rowView;
	}

	private void dealListItemView(View convertView, ItemViewCache cache, int position) 
	{
		App AppData = this.getItem(position);
		
		String title = AppData.app_title;
		cache.mTextViewAppTitle.setText(title);
		
		String summary = AppData.app_summary;
		cache.mTextViewAppSummary.setText(summary);
		
		String img_url = AppData.app_icon;
		if (TextUtils.isEmpty(img_url)) {
			cache.mImageView.setVisibility(ImageView.GONE);
		}
		else 
		{
			cache.mImageView.setVisibility(ImageView.VISIBLE);
			
			// The tag marks that a download was already started for this view and URL, so each
			// image is requested at most once.
			if (!img_url.equals(cache.mImageView.getTag())) 
			{
				// The URL is passed to the download task through the view tag.
				cache.mImageView.setTag(img_url);
				new ImageDownloadTask().execute(cache.mImageView);
				cache.mImageView.setDrawingCacheEnabled(true);
			}
		}
	}
		
	private static class ItemViewCache {
		public TextView mTextViewAppTitle;
		public TextView mTextViewAppSummary;
		public ImageView mImageView;
	}

	public static void main(String[] args) {
	}
}
