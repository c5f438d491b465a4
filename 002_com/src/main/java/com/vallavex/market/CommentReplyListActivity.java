/*
 * Shows one list of questions, replies or participated baike entries, loaded from the server for
 * whichever radio tab is checked. Checking a tab sets action and the first-load flags, then
 * executeLoadingTask runs LoadingRecordTask. Its background step calls getQuestionReplies, which
 * sends the installed baike list with the action and, except on the getBaikeInfos tab, groups the
 * returned records by baike into a new category adapter. onPostExecute then shows that adapter, a
 * CommentBaikeAdapter over qrs, or the empty or error text. The refresh button and row clicks read
 * action too, so each of them acts on the tab that was checked last.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.market.adapter.CommentBaikeAdapter;
import com.vallavex.market.adapter.CommentReplyCategoryAdapter;
import com.vallavex.market.adapter.CommentReplyCategoryAdapterImpl;
import com.vallavex.market.adapter.RecordAdapter;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.model.CommentReplyCategory;
import com.vallavex.market.model.CommentReplyList;
import com.vallavex.market.service.CommentReplyService;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.ErrorAlertUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyListActivity extends TitleBarActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * One list shared by all three tabs; its adapter is swapped on a tab change, on refresh and
	 * when a load finishes.
	 */
	private ListView categoryList;
	private RadioGroup menuGroup;
	private RadioButton commentBtn;
	private View loadingView;
	private TextView noRecordText;

	private CommentReplyService qrService;
	/**
	 * Holds the load in flight, so a tab switch or refresh can cancel it before another one
	 * starts.
	 */
	private AsyncTask<Void, Void, Boolean> loadingRecordsTask = null;
	/**
	 * Records from the last finished load. They are written on the background thread and read by
	 * onPostExecute and onItemClick, which indexes them by row position on the participate tab.
	 */
	private List<CommentReply> qrs = new ArrayList<CommentReply>();
	private CommentReplyList qrList = new CommentReplyList();
	/**
	 * Installed baike entries from the last request. getQuestionReplies builds categories in this
	 * order, and a baike with no matching record gets no category.
	 */
	private List<CommentReply> commentCategoryList = new ArrayList<CommentReply>();
	private CommentReplyCategoryAdapter mCategoryAdapter = null;

	/**
	 * Action name with the user identifier appended when one is set, so the first-load flag is
	 * kept apart per user and per tab.
	 */
	private String firstLoadedKey;
	/**
	 * Empty until onCheckedChanged first runs, which happens from findviews when the question
	 * button is checked.
	 */
	private String action = "";
	/**
	 * When true, onPreExecute shows the loading view; onPostExecute hides it again and clears the
	 * flag.
	 */
	private boolean isFirstLoading = false;
	/**
	 * Set only by the refresh button. It changes how failures and empty results are reported, and
	 * every onPostExecute clears it.
	 */
	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSubContentView(R.layout.comment_reply_list);
		qrService = new CommentReplyService(this);
		findviews();
	}

	private void findviews() {
		menuGroup = (RadioGroup) findViewById(R.id.menu_group);
		menuGroup.setOnCheckedChangeListener(this);
		loadingView = findViewById(R.id.loading_layout);

		getLeftButton().setVisibility(View.GONE);
		getTitleTextView().setText("问答");
		// The refresh action is on the title bar's right button; onClick matches it by the id
		// baikekuheader_rightButton.
		getRightButton().setBackgroundResource(R.drawable.refresh_btn_bg);
		getRightButton().setOnClickListener(this);

		noRecordText = (TextView) findViewById(R.id.list_no_record);

		categoryList = (ListView) findViewById(R.id.record_list);
		categoryList.setOnItemClickListener(this);
		commentBtn = (RadioButton) findViewById(R.id.question_btn);
		// Checking the button here fires onCheckedChanged, which starts the first load. For that
		// reason the listener and categoryList must already be set up above this line.
		commentBtn.setChecked(true);
	}

	/**
	 * Cancels the load still running for the tab shown before, then reuses a task handed over
	 * across a configuration change if one exists and was not cancelled; otherwise starts a new one.
	 */
	private void executeLoadingTask() {

		if (loadingRecordsTask != null) {
			loadingRecordsTask.cancel(true);
		}
		loadingRecordsTask = (LoadingRecordTask) getLastNonConfigurationInstance();
		if (loadingRecordsTask == null
				|| loadingRecordsTask.isCancelled()) {
			loadingRecordsTask = new LoadingRecordTask().execute();
		}

	}

	/**
	 * Builds {"baikeInfos":[{"id","name"}]} from the installed baike list, with names URL-encoded
	 * as UTF-8. Returns null on any failure, so the request then carries a null baikeInfos value.
	 * It also replaces commentCategoryList, which the grouping step below relies on.
	 */
	private String getParserInstalledBaike() {
		JSONObject baikeJsonObject = new JSONObject();
		try {
			commentCategoryList = qrService.getInstalledBaikeList();
			JSONArray jsonArray = new JSONArray();
			for (CommentReply comment : commentCategoryList) {
				JSONObject jsonComment = new JSONObject();
				jsonComment.put("id", comment.getBaikeId());
				// Example: an entry with id "7" and name "a b" becomes {"id":"7","name":"a+b"},
				// because URLEncoder encodes a space as a plus sign.
				jsonComment.put("name", URLEncoder.encode(
						comment.getBaikeName(), "UTF-8"));
				jsonArray.put(jsonComment);
			}

			baikeJsonObject.put("baikeInfos", jsonArray);

		} catch (Exception e) {
			Log.d("CommentReplyListActivity", "error:" + e.getMessage());
			return null;
		}
		return baikeJsonObject.toString();
	}

	/**
	 * Runs on the LoadingRecordTask background thread. It sends the action, the user identifier,
	 * the device IMEI as sid, a fixed pCode and the baike JSON, then takes the record list from
	 * the service reply. Network and JSON errors propagate to doInBackground, which turns them
	 * into the error branch.
	 */
	private List<CommentReply> getQuestionReplies()
			throws SocketTimeoutException, IOException, JSONException {

		List<CommentReply> records = new ArrayList<CommentReply>();
		Map<String, String> params = new HashMap<String, String>();

		Log.d("CommentReplyListActivity", "action:" + action);

		params.put("action", action);
		params.put("userIden",
				SharedPreferencesUtil.getInstance(this).getUserIden());
		params.put("sid",
				ReadPhoneStateUtil.getInstance(this).getIMEI());
		params.put("pCode", "011501");
		String baikeInfos = getParserInstalledBaike();

		Log.d("CommentReplyListActivity", "baikeInfos:" + baikeInfos);

		params.put("baikeInfos", baikeInfos);

		qrList = qrService.sendRequestGetCommentCache(params);
		records = qrList.getQrs();

		// A fresh adapter is built only when records arrived (never the one the list shows, which
		// must not change off the main thread), so an empty refresh keeps the previous adapter.
		if (records.size() > 0) {
			mCategoryAdapter = new CommentReplyCategoryAdapterImpl(this);
		}

		// On the question and reply tabs, records are grouped into one category for each installed
		// baike. The participate tab shows the raw records through CommentBaikeAdapter instead.
		if (!action.equals("getBaikeInfos")) {

			// Example: installed baike A then B, and records [A1 at t1, B1, A2], give category A
			// holding A1 and A2 with time t1, then category B holding B1. Category order follows
			// commentCategoryList, not the order of the records.
			for (CommentReply commentCat : commentCategoryList) {

				String baikeid = commentCat.getBaikeId();
				String time = "";
				int i = 0;
				List<CommentReply> qreplies = new ArrayList<CommentReply>();

				for (CommentReply qr : records) {
					if (qr.getBaikeId().equals(baikeid)) {
						// A category's time is that of its first matching record in server order.
						if (i == 0) {
							time = qr.getTime();
						}
						qreplies.add(qr);
						i++;
					}
				}
				if (qreplies != null && qreplies.size() > 0) {
					Log.d("CommentReplyListActivity", "cat time:" + time);
					RecordAdapter radapter = new RecordAdapter(this, qreplies);
					// This line is reached only when records is non-empty, so mCategoryAdapter
					// here is the adapter created above in this same call.
					mCategoryAdapter.addCategory(commentCat, radapter, time);
				}
			}
		}

		return records;
	}

	/**
	 * Shows the adapter last built by getQuestionReplies, or else the empty one set by the tab
	 * change or the refresh.
	 */
	private void loadItems() {
		categoryList.setAdapter(mCategoryAdapter);
	}

	/**
	 * Rows match qrs one to one, and onItemClick relies on this on the participate tab.
	 */
	private void loadBaikeItems() {
		CommentBaikeAdapter baikeAdapter = new CommentBaikeAdapter(this, qrs);
		categoryList.setAdapter(baikeAdapter);
	}

	/**
	 * Puts an empty adapter on the list at once, so the previous tab's rows are not shown while
	 * the new load runs. The participate tab keys its first-load flag by the bare action, not by
	 * user.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mCategoryAdapter = new CommentReplyCategoryAdapterImpl(this);
		categoryList.setAdapter(mCategoryAdapter);
		isFirstLoading = true;
		switch (checkedId) {
		case R.id.question_btn:
			action = "getCommentDataForQues";
			firstLoadedKey = action;
			if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this)
					.getUserIden())) {
				firstLoadedKey = firstLoadedKey
						+ SharedPreferencesUtil.getInstance(this).getUserIden();
			}
			if (qrService.isFirstLoadedList(firstLoadedKey, true)) {
				isFirstLoading = true;
			}
			executeLoadingTask();
			break;
		case R.id.replay_btn:
			action = "getCommentDataForReply";
			firstLoadedKey = action;
			if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this)
					.getUserIden())) {
				firstLoadedKey = firstLoadedKey
						+ SharedPreferencesUtil.getInstance(this).getUserIden();
			}
			if (qrService.isFirstLoadedList(firstLoadedKey, true)) {
				isFirstLoading = true;
			}
			executeLoadingTask();
			break;
		case R.id.participate_btn:
			action = "getBaikeInfos";
			if (qrService.isFirstLoadedList(action, true)) {
				isFirstLoading = true;
			}
			executeLoadingTask();
			break;

		default:
			break;
		}
	}

	/**
	 * doInBackground returns true when loading threw and false otherwise. mReason keeps the
	 * exception for the failure report.
	 */
	private class LoadingRecordTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			if (isFirstLoading) {
				loadingView.setVisibility(View.VISIBLE);
			}
			// Shows the list and hides the empty text before loading, which clears any empty state
			// left by the previous load.
			categoryList.setVisibility(View.VISIBLE);
			noRecordText.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				qrs = getQuestionReplies();
				Log.d("CommentReplyListActivity", "qrs size:" + qrs.size());
			} catch (Exception e) {
				mReason = e;
				Log.d("CommentReplyListActivity", "error:" + e.getMessage());
				// Every exception, runtime ones included, ends up here. qrs then keeps its
				// previous value and onPostExecute takes the error branch.
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isException) {
			if (isFirstLoading) {
				loadingView.setVisibility(View.GONE);
				isFirstLoading = false;
			}

			if (isException) {
				noRecordText.setVisibility(View.VISIBLE);
				categoryList.setVisibility(View.GONE);
				// A refresh reports the failure without the empty-text view, while a first load
				// also passes noRecordText.
				if (isRefresh) {
					ErrorAlertUtil.showReasonForFailure(
							CommentReplyListActivity.this, mReason);
				} else {
					ErrorAlertUtil.showReasonForFailure(
							CommentReplyListActivity.this, noRecordText, mReason);
				}

			} else if (qrs.size() > 0) {
				if (action.equals("getBaikeInfos")) {
					loadBaikeItems();
				} else {
					Log.d("CommentReplyListActivity", "execute loadItems:"+ categoryList.getVisibility());
					loadItems();
				}
			} else {
				// An empty refresh keeps the list visible through loadItems and only shows a
				// toast. An empty first load switches to the empty text instead.
				if (isRefresh) {
					loadItems();
					AppTool.showToastMsg(CommentReplyListActivity.this, "暂时没有新记录");
				} else {
					noRecordText.setVisibility(View.VISIBLE);
					
					// With no stored cookie, the question and reply tabs prompt the user to log
					// in. The participate tab leaves the text as it was.
					if (!AppTool.isNotBlank(SharedPreferencesUtil.getInstance(CommentReplyListActivity.this).getCookie())) {
						if ("getCommentDataForQues".equals(action)) {
							noRecordText.setText("登录后才能查看个人提问记录");
						} else if ("getCommentDataForReply".equals(action)) {
							noRecordText.setText("登录后才能查看个人回复记录");
						}
						
					} else {
						noRecordText.setText(R.string.text_no_record);
					}
					categoryList.setVisibility(View.GONE);
				}
			}
			// Cleared on every outcome, so the next tab change is not handled as a refresh.
			isRefresh = false;
		}

		@Override
		protected void onCancelled() {
			if (loadingRecordsTask == this) { // never the load that replaced it
				loadingRecordsTask.cancel(true);
			}
		}

	}

	/**
	 * Refresh clears the list, marks the stored first-load flag for the current action and
	 * reloads; isFirstLoading makes the reload show the loading view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baikekuheader_rightButton:
			isRefresh = true;
			isFirstLoading = true;
			if (AppTool.isNetworkReachable(CommentReplyListActivity.this)) {
				categoryList.setAdapter(new CommentReplyCategoryAdapterImpl(this));
				Log.d("CommentReplyListActivity", "userId:"
						+ SharedPreferencesUtil.getInstance(this).getUserIden());
				if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this)
						.getUserIden())) {
					// The key is the action plus the user identifier when one is set, and the
					// action alone otherwise.
					qrService.saveFirstLoadedList(
							action
									+ SharedPreferencesUtil.getInstance(this)
											.getUserIden(), true);
				} else {
					qrService.saveFirstLoadedList(action, true);
				}
				executeLoadingTask();
			} else {
				// Without a network nothing is reloaded, and the current list stays as it is.
				AppTool.showToastMsg(CommentReplyListActivity.this, "当前网络不可用");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens CommentReplyDetailActivity, with extras chosen by the current tab and by the type of
	 * the clicked row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Log.d("CommentReplyListActivity", "position:" + position);

		Intent intent = new Intent(CommentReplyListActivity.this,
				CommentReplyDetailActivity.class);
		// Participate-tab rows index qrs directly. On the other tabs the row is a book's title
		// (its questions) or a record (its replies), as the rows' own listeners open them.
		Object item = parent.getItemAtPosition(position);
		if (action.equals("getBaikeInfos")) {
			intent.putExtra("isSingleProduct", true);
			intent.putExtra("action", "getCommentDataById");
			CommentReply comment = qrs.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", comment);
			intent.putExtras(bundle);
		} else if (item instanceof CommentReplyCategory) {
			intent.putExtra("isSingleProduct", true);
			intent.putExtra("action", "getCommentDataById");
			intent.putExtra("comment", ((CommentReplyCategory) item).getComment());
		} else {
			intent.putExtra("action", "getReplyData");
			intent.putExtra("comment", (CommentReply) item);
		}
		startActivity(intent);
	}
}
