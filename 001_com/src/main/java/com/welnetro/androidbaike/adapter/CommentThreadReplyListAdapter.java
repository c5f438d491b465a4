/*
 * Binds the replies of one comment thread into rows that show nick, content and reply time. It
 * reuses the list's convertView when one is passed, inflates a row otherwise, and rebinds the text
 * on every call. The rows are display only and set no listeners.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.CommentThreadReply;

import java.util.List;

public class CommentThreadReplyListAdapter extends ArrayAdapter<CommentThreadReply> {

	public CommentThreadReplyListAdapter(Context context, List<CommentThreadReply> objs) {
		super(context, 0, objs);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public CommentThreadReply getItem(int position) {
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
		// The recycled row's tag holds the ItemViewCache set when that row was inflated.
		View rowView = convertView;
		
		ItemViewCache viewCache = null;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.comment_thread_reply_list_item, null);
			// The cache is created and tagged only when inflation returned a view, which is why
			// binding below checks it for null.
			if (rowView != null) 
			{
				viewCache = new ItemViewCache(rowView);
				rowView.setTag(viewCache);
			}
			
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}
		
		// bind view info, also for recycled rows
		if (viewCache != null) {
			dealListItemView(rowView, viewCache, position);
		}
		
		return rowView;
		
	}

	private void dealListItemView(View convertView, ItemViewCache cache, final int position) {
		// The reply is looked up by position on each call, so a recycled row always shows the item
		// now at that position.
		final CommentThreadReply commentThreadReply = this.getItem(position);

		TextView textViewUsernick = cache.getmTextViewThreadReplyUsernick();
		textViewUsernick.setText(commentThreadReply.userNick);

		TextView textViewContent = cache.getmTextViewThreadReplyContent();
		textViewContent.setText(commentThreadReply.content);

		TextView textViewLastUpdateTime = cache.getmTextViewThreadReplyTime();
		textViewLastUpdateTime.setText(commentThreadReply.replyTime);

	}

	/**
	 * Holds the row's root view and resolves each TextView the first time its getter runs. Later
	 * binds of the same row reuse the stored reference.
	 */
	private static class ItemViewCache {
		private TextView mTextViewThreadReplyUsernick;
		private TextView mTextViewThreadReplyContent;
		private TextView mTextViewThreadReplyTime;
		
		private View baseView;

		public ItemViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getmTextViewThreadReplyUsernick() {
			if (mTextViewThreadReplyUsernick == null) {
				mTextViewThreadReplyUsernick = (TextView) baseView.findViewById(R.id.reply_usernick_tv);
			}
			return mTextViewThreadReplyUsernick;
		}

		public TextView getmTextViewThreadReplyContent() {
			if (mTextViewThreadReplyContent == null) {
				mTextViewThreadReplyContent= (TextView) baseView.findViewById(R.id.reply_content_tv);
			}
			return mTextViewThreadReplyContent;
		}

		public TextView getmTextViewThreadReplyTime() {
			if (mTextViewThreadReplyTime == null) {
				mTextViewThreadReplyTime = (TextView) baseView.findViewById(R.id.reply_time_tv);
			}
			return mTextViewThreadReplyTime;
		}
		
	}
}
