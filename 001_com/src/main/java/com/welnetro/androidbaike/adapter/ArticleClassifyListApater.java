package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;

import java.util.List;

/**
 * The two-level category tree of the category tab. child.get(i) holds the sub-categories of
 * group i, or null when it has none (such a group opens its article list instead of expanding).
 */
public class ArticleClassifyListApater extends BaseExpandableListAdapter {

	/** One category. */
	public static class TreeNode {
		private int id;
		private String catname;
		private int baikeId;
		private int parentId;
		private int status;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCatname() {
			return catname;
		}

		public void setCatname(String catname) {
			this.catname = catname;
		}

		public void setBaikeId(int baikeId) {
			this.baikeId = baikeId;
		}

		public void setParentId(int parentId) {
			this.parentId = parentId;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	private final LayoutInflater inflater;
	private final List<TreeNode> group;
	private final List<List<TreeNode>> child;

	/** The rows are inflated with context; activity is the screen that shows the list. */
	public ArticleClassifyListApater(Context context, Activity activity, List<TreeNode> group,
			List<List<TreeNode>> child) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<TreeNode> children = child.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public TreeNode getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public TreeNode getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return group.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.article_classify_list_group, parent, false);
		((TextView) view.findViewById(R.id.groupText)).setText(getGroup(groupPosition).getCatname());
		int indicator = getChildrenCount(groupPosition) == 0 ? R.drawable.arrow_no
				: isExpanded ? R.drawable.arrow_down : R.drawable.arrow_right;
		((ImageView) view.findViewById(R.id.groupIndicator)).setImageResource(indicator);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.article_classify_list_child, parent, false);
		((TextView) view.findViewById(R.id.childText)).setText(getChild(groupPosition, childPosition).getCatname());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
