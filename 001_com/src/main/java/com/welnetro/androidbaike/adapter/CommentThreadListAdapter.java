/*
 * Binds comment threads using the list's own convertView recycling. A new row is inflated only
 * when no recycled view is passed, and every call rebinds nick, content, last-update time and
 * reply count. Tapping the reply-count button starts CommentThreadReplyList for a result, passing
 * the thread wrapped in AppParcelable under "THREAD_PARCELABLE".
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.CommentThreadReplyList;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.CommentThread;

import java.util.List;

public class CommentThreadListAdapter extends ArrayAdapter<CommentThread> {

	public CommentThreadListAdapter(Context context, List<CommentThread> objs) {
		super(context, 0, objs);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public CommentThread getItem(int position) {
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
		// A recycled view carries the ItemViewCache it was tagged with when it was inflated.
		View rowView = convertView;
		
		ItemViewCache viewCache = null;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.comment_thread_list_item, null);
			// The cache is attached only when inflation returned a view.
			if (rowView != null) 
			{
				viewCache = new ItemViewCache(rowView);
				rowView.setTag(viewCache);
			}
			
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}
		
		// bind view info
		dealListItemView(rowView, viewCache, position);
		
		return rowView;
		
	}

	private void dealListItemView(View convertView, ItemViewCache cache, final int position) {
		final CommentThread commentThread = this.getItem(position);

		TextView textViewUsernick = cache.getmTextViewThreadUsernick();
		textViewUsernick.setText(commentThread.userNick);

		TextView textViewContent = cache.getmTextViewThreadContent();
		textViewContent.setText(commentThread.content);

		TextView textViewLastUpdateTime = cache.getmTextViewThreadLastUpdateTime();
		textViewLastUpdateTime.setText(commentThread.lastUpdateTime);

		Button buttonReplyCount = cache.getmButtonThreadReplyCount();
		// String.valueOf turns the count into text. If the count is an int, passing it straight to
		// setText would be read as a string resource id.
		buttonReplyCount.setText(String.valueOf(commentThread.replyCount));
		
		// A new listener is set on each bind and replaces the old one, so a recycled row's button
		// opens the thread it shows now.
		buttonReplyCount.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.setClass(v.getContext(), CommentThreadReplyList.class);
				Bundle bundle = new Bundle();
				
				// The thread is captured as a final local at bind time and wrapped so it can
				// travel in the Intent's Bundle.
				AppParcelable parcelable = new AppParcelable(commentThread);
				bundle.putParcelable("THREAD_PARCELABLE", parcelable);
				itent.putExtras(bundle);
				((Activity)v.getContext()).startActivityForResult(itent, 0);
			}
		});
	}

	/**
	 * Resolves each child view of the row on first request and keeps it for later binds of the
	 * same recycled row.
	 */
	private static class ItemViewCache {
		private TextView mTextViewThreadUsernick;
		private TextView mTextViewThreadContent;
		private TextView mTextViewThreadLastUpdateTime;
		private Button mButtonThreadReplyCount;

		private View baseView;

		public ItemViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getmTextViewThreadUsernick() {
			if (mTextViewThreadUsernick == null) {
				mTextViewThreadUsernick = (TextView) baseView.findViewById(R.id.thread_usernick_tv);
			}
			return mTextViewThreadUsernick;
		}

		public TextView getmTextViewThreadContent() {
			if (mTextViewThreadContent == null) {
				mTextViewThreadContent= (TextView) baseView.findViewById(R.id.thread_content_tv);
			}
			return mTextViewThreadContent;
		}

		public TextView getmTextViewThreadLastUpdateTime() {
			if (mTextViewThreadLastUpdateTime == null) {
				mTextViewThreadLastUpdateTime = (TextView) baseView.findViewById(R.id.thread_last_update_time_tv);
			}
			return mTextViewThreadLastUpdateTime;
		}
		
		public Button getmButtonThreadReplyCount() {
			if (mButtonThreadReplyCount == null) {
				mButtonThreadReplyCount = (Button) baseView.findViewById(R.id.thread_reply_conut_button);
			}
			return mButtonThreadReplyCount;
		}

	}
}
