/*
 * Supplies the title rows of the category list, each showing the comment's Baike name. Tapping a
 * title opens CommentReplyDetailActivity for that comment in single-product mode, with action
 * getCommentDataById and the comment attached as a Serializable extra.
 */
package com.vallavex.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.market.CommentReplyDetailActivity;
import com.vallavex.market.model.CommentReply;
import com.selvivan.market.R;

public class CommentReplyCategoryAdapterImpl extends
		CommentReplyCategoryAdapter {

	private Context context;
	private LayoutInflater mInflater;

	public CommentReplyCategoryAdapterImpl(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected View getTitleView(final CommentReply comment, int position,
			View cachedView, ViewGroup parentView) {

		ItemHolder holder = null;
		// A recycled title view keeps its ItemHolder tag, so only a new view is inflated and
		// searched.
		if (cachedView == null) {
			cachedView = mInflater.inflate(
					R.layout.comment_reply_categroy_item, null);
			holder = new ItemHolder();
			holder.title = (TextView) cachedView.findViewById(R.id.parent_cat);
			holder.commentItem = (RelativeLayout) cachedView
					.findViewById(R.id.comment_category_item);
			cachedView.setTag(holder);
		} else {
			holder = (ItemHolder) cachedView.getTag();
		}
		holder.title.setText(comment.getBaikeName());

		// 添加监听事件

		holder.commentItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentReplyDetailActivity.class);
				intent.putExtra("isSingleProduct", true);
				intent.putExtra("action", "getCommentDataById");
				Bundle bundle = new Bundle();
				bundle.putSerializable("comment", comment);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return cachedView;
	}

	static class ItemHolder {
		TextView title;
		RelativeLayout commentItem;

	}

}
