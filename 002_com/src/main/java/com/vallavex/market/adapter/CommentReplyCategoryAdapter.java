/*
 * Flattens several categories into one list adapter; each category is a title row followed by the
 * rows of its own RecordAdapter. getItem, getView and getItemViewType walk the categories in
 * TreeSet order. They subtract each category's size, its child count plus one for the title, until
 * the position falls inside a category. Title rows go to the subclass's getTitleView; other rows
 * go to the child adapter at position minus one.
 */
package com.vallavex.market.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallavex.market.model.CommentReply;
import com.vallavex.market.model.CommentReplyCategory;

import java.util.TreeSet;

public abstract class CommentReplyCategoryAdapter extends BaseAdapter {

	/**
	 * TreeSet keeps categories sorted by CommentReplyCategory's natural ordering; a category
	 * comparing equal to one already held is not added.
	 */
	private TreeSet<CommentReplyCategory> categories = new TreeSet<CommentReplyCategory>();

	public CommentReplyCategoryAdapter() {
	}

	public void addCategory(CommentReply comment, RecordAdapter adapter,
			String title) {
		categories.add(new CommentReplyCategory(comment, adapter, title));
	}

	public int getCount() {
		int total = 0;
		for (CommentReplyCategory category : categories) {
			total += category.getAdapter().getCount() + 1;
		}
		return total;
	}

	public Object getItem(int position) {
		for (CommentReplyCategory category : categories) {
			if (position == 0)
				return category;
			int size = category.getAdapter().getCount() + 1;
			if (position < size)
				return category.getAdapter().getItem(position - 1);

			// Example with children of 2 and 3 rows (sizes 3 and 4): position 4 is not below 3, so
			// it becomes 1 and resolves to the second child's item 0.
			position -= size;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int categoryIndex = 0;
		for (CommentReplyCategory category : categories) {

			if (position == 0)
				return getTitleView(category.getComment(), categoryIndex,
						convertView, parent);
			int size = category.getAdapter().getCount() + 1;
			if (position < size)
				return category.getAdapter().getView(position - 1, convertView,
						parent);

			position -= size;
			categoryIndex++;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (CommentReplyCategory category : categories) {
			total += category.getAdapter().getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is kept for title rows. Each child's types are shifted past those before it, so
		// with two one-type children their rows get types 1 and 2.
		int typeOffset = 1;
		for (CommentReplyCategory category : categories) {

			if (position == 0)
				return 0;
			int size = category.getAdapter().getCount() + 1;
			if (position < size)
				return typeOffset
						+ category.getAdapter().getItemViewType(position - 1);

			position -= size;
			typeOffset += category.getAdapter().getViewTypeCount();
		}
		return -1;
	}

	protected abstract View getTitleView(CommentReply comment, int position,
			View cachedView, ViewGroup parentView);

}
