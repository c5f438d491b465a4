/*
 * Binds article rows and keeps each inflated row in a WeakHashMap keyed by position. Title,
 * summary, favourite checkbox and image are bound only when a row is first inflated for a
 * position. Later calls for that position return the stored row unchanged, and convertView is
 * never read. ItemViewCache finds each child view the first time it is asked for and keeps it.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageDownloadTask;
import com.welnetro.androidbaike.tool.UITool;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ArticleListAdapter extends ArrayAdapter<Article> {

	/**
	 * Keys are boxed positions. If the collector clears an entry, getView inflates and binds that
	 * position again.
	 */
	private Map<Integer, View> viewMap = null;

	public ArticleListAdapter(Context context, List<Article> objs) {
		super(context, 0, objs);
		viewMap = new WeakHashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Article getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// init views
		Activity activity = (Activity) this.getContext();
		View rowView = viewMap.get(position);
		
		ItemViewCache viewCache = null;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.artlist_item, null);
			viewCache = new ItemViewCache(rowView);
			rowView.setTag(viewCache);
			viewMap.put(position, rowView);
			
			// bind view info
			dealListItemView(rowView, viewCache, position);
			dealListItemViewImage(rowView, viewCache, position);
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}
		return rowView;
		
	}

	private void dealListItemView(View convertView, ItemViewCache cache,
			final int position) {
		final Article art = this.getItem(position);

		TextView textViewArtTitle = cache.getTextViewArtTitle();
		textViewArtTitle.setText(art.art_title);

		TextView textViewArtSummary = cache.getTextViewArtSummary();
		textViewArtSummary.setText(art.art_summary);

		// if isFav
		CheckBox checkBoxFav = cache.getCheckBoxFav();
		
		// Only the value 1 shows the checkbox; any other value hides it.
		if (art.getArt_is_fav_show() == 1) {
			checkBoxFav.setVisibility(View.VISIBLE);
			
			// The whole favourite id list is read on each bind; a null list counts as not
			// favourite.
			List<Integer> listArtFavAllId = CommonTool.getFavArtIdAllList(convertView.getContext());
			if (listArtFavAllId != null && listArtFavAllId.contains(new Integer(art.getArt_id()))) 
			{
				// The checked state is set before the listener is attached, so loading the saved
				// state doesn't call UITool.setFav.
				checkBoxFav.setChecked(true);
			} else 
			{
				checkBoxFav.setChecked(false);
			}
			
			// Each toggle sends ADD or DEL for this article's id, using the final art captured at
			// bind time.
			checkBoxFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (isChecked) {
										UITool.setFav(art.getArt_id(), "ADD", buttonView.getContext());
									} else {
										UITool.setFav(art.getArt_id(), "DEL", buttonView.getContext());
									}
								}
							});
		} else {
			checkBoxFav.setVisibility(View.GONE);
		}
	}
	
	private void dealListItemViewImage(View convertView, ItemViewCache cache, int position) {
		
		Article art = this.getItem(position);
		if (art != null) {
			String img_url = art.art_image_url;

			ImageView imageView = cache.getImageView(); 
			if (TextUtils.isEmpty(img_url)) {
				imageView.setVisibility(ImageView.GONE);
			} else {
				imageView.setVisibility(ImageView.VISIBLE);

				// The drawing-cache flag marks that a download was already started for this view.
				// The URL is set as the view's tag before the task is started with the view as its
				// only argument.
				if (!imageView.isDrawingCacheEnabled()) {
					imageView.setTag(img_url);
					new ImageDownloadTask().execute(imageView);
					imageView.setDrawingCacheEnabled(true);
				}
			}
		}
	}

	/**
	 * Holds the row's root view and resolves each child with findViewById on first request,
	 * returning the stored reference after that.
	 */
	private static class ItemViewCache {
		private TextView mTextViewArtTitle;
		private TextView mTextViewArtSummary;
		private ImageView mImageView;
		private CheckBox mCheckBoxFav;
		
		private View baseView;

		public ItemViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTextViewArtTitle() {
			if (mTextViewArtTitle == null) {
				mTextViewArtTitle = (TextView) baseView.findViewById(R.id.art_list_title);
			}
			return mTextViewArtTitle;
		}

		public TextView getTextViewArtSummary() {
			if (mTextViewArtSummary == null) {
				mTextViewArtSummary = (TextView) baseView.findViewById(R.id.art_list_summary);
			}
			return mTextViewArtSummary;
		}

		public ImageView getImageView() {
			if (mImageView == null) {
				mImageView = (ImageView) baseView.findViewById(R.id.art_list_img);
			}
			return mImageView;
		}

		public CheckBox getCheckBoxFav() {
			if (mCheckBoxFav == null) {
				mCheckBoxFav = (CheckBox) baseView.findViewById(R.id.art_list_fav_checkbox);
			}
			return mCheckBoxFav;
		}
	}
}
