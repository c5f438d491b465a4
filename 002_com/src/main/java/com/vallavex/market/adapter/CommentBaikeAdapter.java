package com.vallavex.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.model.CommentReply;

import java.util.List;

/**
 * The books the user took part in (comment_baike_list_item): name, time, and the numbers of
 * questions and replies.
 */
public class CommentBaikeAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<CommentReply> mData;

	public CommentBaikeAdapter(Context context, List<CommentReply> data) {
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
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				R.layout.comment_baike_list_item, parent, false);
		CommentReply baike = mData.get(position);
		((TextView) row.findViewById(R.id.title)).setText(baike.getBaikeName());
		((TextView) row.findViewById(R.id.time)).setText(baike.getTime());
		((TextView) row.findViewById(R.id.replay_num)).setText("问" + count(baike.getCommentNum())
				+ " 答" + count(baike.getReplyNum()));
		return row;
	}

	private static String count(String n) {
		return n == null ? "0" : n;
	}
}
