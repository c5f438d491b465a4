/*
 * Binds CommentReply records to comment rows showing content, time, nick and reply count. Each
 * whole row opens CommentReplyDetailActivity with action getReplyData and that record passed as a
 * Serializable extra. Child views are looked up once per inflated row and cached in an ItemHolder
 * tag. CommentReplyCategoryAdapter takes instances of this adapter as the rows under each category
 * title.
 */
package com.vallavex.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.market.CommentReplyDetailActivity;
import com.vallavex.market.model.CommentReply;
import com.selvivan.market.R;

import java.util.List;

/**
 * 评论回复adapter
 */
public class RecordAdapter extends BaseAdapter {
	private List<CommentReply> records;
	private Context context;
	private LayoutInflater mInflater;

	public RecordAdapter(Context context, List<CommentReply> records) {
		this.records = records;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	/**
	 * The id is just the position, so an item's id changes when records before it are inserted or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Only a new row is inflated; a recycled one already holds the ItemHolder set as its tag
		// below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_reply_list_item, null);
			holder = new ItemHolder();
			// The row's outer layout takes the click, so a tap anywhere in the row opens the
			// detail screen.
			holder.listItemLayout = (RelativeLayout) convertView.findViewById(R.id.comment_reply_list_item_layout);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.userNick = (TextView) convertView.findViewById(R.id.user_nick);
			holder.replay = (Button) convertView.findViewById(R.id.replay_num);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Declared final so the click listener can capture it; the listener is reset on every
		// bind, so a reused row opens the record it now shows.
		final CommentReply record = records.get(position);
		if (record != null) {
			holder.listItemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CommentReplyDetailActivity.class);
					intent.putExtra("action", "getReplyData");
					Bundle bundle = new Bundle();
					bundle.putSerializable("comment", record);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.content.setText(record.getContent());
			holder.time.setText(record.getTime());
			holder.userNick.setText(record.getUserNick());

			// Empty or null counts clear the button text, so a recycled row does not keep the
			// previous item's count.
			if (record.getReplyNum() != null && !"".equals(record.getReplyNum())) {
				holder.replay.setText(record.getReplyNum());
			} else {
				holder.replay.setText("");
			}
		}
		return convertView;
	}

	static class ItemHolder {
		TextView content;
		TextView userNick;
		TextView time;
		Button replay;
		RelativeLayout listItemLayout;
	}

}
