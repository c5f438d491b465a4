/*
 * Lists a book's subcategories from the static mCategories, which must be set before this screen
 * is created. There is no network call, so the progress bar is hidden as soon as the list is set
 * up. Tapping a row opens BaikeArticleListActivity for that row's category, and the right title
 * button opens the comment screen for the whole book.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavex.market.adapter.BaikeCategoryAdapter;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.MyLog;
import com.selvivan.market.R;

import java.util.List;
import java.util.Map;

public class BaikeSubCatActivity extends TitleBarActivity implements
		View.OnClickListener {
	private View mView;
	private ListView mListView = null;
	private BaikeCategoryAdapter mBaikeCatAdapter = null;
	/**
	 * Shared across instances and read only here; when it is null, the list stays empty.
	 */
	public static List<Map<String, String>> mCategories = null;
	private String mCategoryName;
	private int mBaikeID;
	private String mBaikeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = setSubContentView(R.layout.single_listview);
		MyLog.d("aaa----BaikeSubCatActivity");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mCategoryName = bundle.getString("category_name");
			// Book id and name come from the extras under the loading screen's keys; they are used
			// by the comment button and passed to the article list.
			mBaikeID = bundle.getInt(BaikeLoadingActivity.TAG_BAIKEID);
			mBaikeName = bundle.getString(BaikeLoadingActivity.TAG_BAIKENAME);
		}
		getLeftButton().setVisibility(View.INVISIBLE);
		setTitleText(mCategoryName);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setBackgroundResource(R.drawable.comment_btn_bg);
		getRightButton().setOnClickListener(this);

		getTitleProgressBar().setVisibility(View.VISIBLE);
		// The content is hidden and the progress bar shown only until setupViews, called just
		// below, reverses both.
		mView.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.lv_newest);

		setupViews();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(BaikeSubCatActivity.this,
						BaikeArticleListActivity.class);
				intent.putExtra("category_name",
						mCategories.get(position).get(
								"category_name"));
				// The row's id and baike_id are stored as strings and parsed here, so a
				// non-numeric value throws NumberFormatException. The book id comes from the row,
				// not from this screen's extras.
				intent.putExtra("category_id",
						Integer.parseInt(mCategories.get(position).get("id")));
				intent.putExtra(
						BaikeLoadingActivity.TAG_BAIKEID,
						Integer.parseInt(mCategories.get(position).get(
								"baike_id")));
				intent.putExtra(BaikeLoadingActivity.TAG_BAIKENAME, mBaikeName);
				startActivity(intent);

			}

		});
	}

	/**
	 * Setup views
	 */
	private void setupViews() {

		// Each row is labelled with the category_name value of its map.
		if (mCategories != null) {
			mBaikeCatAdapter = new BaikeCategoryAdapter(this, 1,
					this.mListView, mCategories, new String[] { "category_name" }, false);

			mListView.setAdapter(mBaikeCatAdapter);

		}

		mView.setVisibility(View.VISIBLE);
		getTitleProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the right title button is handled. The book id is passed as a string, and the other
		// five CommentReply fields are null.
		case R.id.baikekuheader_rightButton:// 评论
			Intent intent = new Intent(BaikeSubCatActivity.this,
					CommentReplyDetailActivity.class);
			intent.putExtra("isSingleProduct", true);
			intent.putExtra("action", "getCommentDataById");
			CommentReply comment = new CommentReply(mBaikeID + "", mBaikeName,
					null, null, null, null, null);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", comment);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
}
