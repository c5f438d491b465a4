/*
 * Shows the user's Baike apps as rows with icon, name and summary, and offers a delete button on
 * each row while MyBooksActivity's static edit-mode flag is on. The adapter itself is the click
 * listener of every delete button. Each button's tag is its row's ItemViewCache, whose position
 * getView refreshes on each bind, so onClick knows which entry to remove. Confirming removes the
 * entry from the list, redraws the list and then uninstalls the app by its id.
 */
package com.vallavex.market.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.market.MyBooksActivity;
import com.vallavex.market.model.BaikeApp;
import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.FileUtil;
import com.selvivan.market.R;

import java.util.List;

public class MyBooksAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext = null;
	private AbsListView mListView = null; // 列表
	private List<BaikeApp> mListData = null; // 列表数据
	private AdapterView.OnItemClickListener listItemListener;

	public MyBooksAdapter(Context context, List<BaikeApp> listData,
			AbsListView listView) {
		mContext = context;
		mListData = listData;
		mListView = listView;
		// Only the item click listener already set on the list view when this adapter is built is
		// captured here.
		listItemListener = mListView.getOnItemClickListener();
	}

	// 获取列表数据
	public List<BaikeApp> getListData() {
		return mListData;
	}

	// 重新设定列表数据
	public void setListData(List<BaikeApp> mListData) {
		this.mListData = mListData;
	}

	// 获取列表
	public AbsListView getListView() {
		return mListView;
	}

	// 设定列表
	public void setListView(AbsListView mListView) {
		this.mListView = mListView;
	}

	// 获得列表项个数
	public int getCount() {
		return mListData.size();
	}

	// 获得列表项Item
	public Object getItem(int position) {
		return mListData.get(position);
	}

	// 获取列表项ID
	public long getItemId(int position) {
		return position;
	}

	// 获取列表项视图
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemViewCache cache = null; // 列表项缓存
		Button delete = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mybooks_listview_item, null);
			cache = new ItemViewCache();
			// 获取列表项缓存的控件引用，并赋值
			cache.mImageView = (ImageView) view
					.findViewById(R.id.lvItem_thumbnail);
			cache.mTextView = (TextView) view.findViewById(R.id.lvItem_title);
			cache.mTextViewSum = (TextView) view
					.findViewById(R.id.tvItem_sum);
			// 绑定删除事件
			delete = (Button) view.findViewById(R.id.lvItem_delete);
			// Listener and tag are attached only when the row is created; a recycled row keeps
			// both, so only cache.position needs updating per bind.
			delete.setOnClickListener(this);
			delete.setTag(cache);
			view.setTag(cache);		
		} else {
			view = convertView;
			cache = (ItemViewCache) view.getTag();
			delete = (Button) view.findViewById(R.id.lvItem_delete);
		}
		// Must run on every bind, or a recycled row's delete button would still point at the item
		// that row showed before.
		cache.position = position;

		if (MyBooksActivity.mIsEditMode == true
				&& position < mListData.size()) {
			// 是编辑模式,并且图标数不为0
			delete.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the button's space, so row layout does not shift when
			// edit mode is switched.
			delete.setVisibility(View.INVISIBLE);
		}

		// 初始化列表项中的控件内容
		if (position < mListData.size()) {
			Bitmap bm = FileUtil.getBaikeIcon(mContext, mListData.get(position).mAppID);
			// With no icon the recycled row shows none, not the previous item's image.
			if (null != bm){
			cache.mImageView.setImageBitmap(bm);
		} else {
			cache.mImageView.setImageDrawable(null);
		}
			cache.mTextView.setText(mListData.get(position).mAppName);
			cache.mTextViewSum.setText(mListData.get(position).mAppSummary);
		}
		return view;
	}

	public void onClick(View v) {
		final ItemViewCache cache = (ItemViewCache) v.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(
						"确定删除" + mListData.get(cache.position).getAppName()
								+ "?");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The id is read before remove, because remove shifts later entries down
						// and cache.position would then name a different entry or none.
						int targetBaikeID = mListData.get(cache.position).mAppID;
						mListData.remove(cache.position);
						// Redrawing rebinds the remaining rows, so each delete button's
						// cache.position matches the shortened list before another delete.
						notifyDataSetChanged();
						AppsUtil.uninstallBaike(mContext,targetBaikeID);
					}
				});
		builder.setNeutralButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	// 列表项视图缓存定义
	private static class ItemViewCache {
		public ImageView mImageView;
		public TextView mTextView;
		public TextView mTextViewSum;
		int position;
	}
}
