/*
 * Binds a list of CommentReply records to rows of one inflated layout. Each row shows the nick,
 * content and time, plus a reply-count button. A constructor flag decides for the whole adapter
 * whether that button appears. getView inflates a row only when no recycled row is offered, and
 * caches the child views in an ItemHolder tag so later binds skip the lookups.
 */
package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.market.model.CommentReply;
import com.selvivan.market.R;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {
	private List<CommentReply> records;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * When false, every row hides the reply-count button with GONE so it takes no space; when
	 * true, the record's count is written into it.
	 */
	private boolean isNeedReplyBtn = true;

	public CommentReplyAdapter(Context context, List<CommentReply> records,
			boolean isNeedReplyBtn) {
		this.records = records;
		this.context = context;
		this.isNeedReplyBtn = isNeedReplyBtn;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A recycled row already carries the ItemHolder set as its tag below, so only a new row
		// pays for inflation and findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_reply_list_item,
					null);
			holder = new ItemHolder();
			holder.userNick = (TextView) convertView.findViewById(R.id.user_nick);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.replynum = (Button) convertView.findViewById(R.id.replay_num);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		CommentReply record = records.get(position);
		if (record != null) {
			holder.userNick.setText(record.getUserNick());
			holder.content.setText(record.getContent());
			holder.time.setText(record.getTime());
			if (!isNeedReplyBtn) {
				holder.replynum.setVisibility(View.GONE);
			} else {
				// Visibility is set again on each bind, so a reused row never keeps a state left
				// from an earlier bind.
				holder.replynum.setVisibility(View.VISIBLE);
				holder.replynum.setText(record.getReplyNum());
			}
		}
		return convertView;
	}

	static class ItemHolder {
		TextView content;
		TextView userNick;
		TextView time;
		Button replynum;
	}
}
