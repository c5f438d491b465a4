package com.vallavex.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.model.CommentReply;

import java.util.List;

/**
 * The books the user took part in (comment_baike_list_item): name, time, and the numbers of
 * questions and replies.
 */
public class CommentBaikeAdapter extends RowAdapter<CommentReply> {

	public CommentBaikeAdapter(Context context, List<CommentReply> data) {
		super(context, data, null, R.layout.comment_baike_list_item);
	}

	@Override
	protected void bind(View row, CommentReply baike) {
		((TextView) row.findViewById(R.id.title)).setText(baike.getBaikeName());
		((TextView) row.findViewById(R.id.time)).setText(baike.getTime());
		((TextView) row.findViewById(R.id.replay_num)).setText("问" + count(baike.getCommentNum())
				+ " 答" + count(baike.getReplyNum()));
	}

	private static String count(String n) {
		return n == null ? "0" : n;
	}
}
