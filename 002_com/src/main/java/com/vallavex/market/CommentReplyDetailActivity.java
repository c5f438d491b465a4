/*
 * Shows comments or replies for a product entry in a ListView, one page at a time, and lets the
 * user post a new one. onCreate reads the launching extras, builds the title bar, a header and a
 * load-more footer, then starts LoadCommentsTask. That task fetches page 1 through
 * CommentReplyService and creates the adapter; later loads and successful posts add to the same
 * qrs list. SendCommentTask posts the typed text and, on success, puts a local copy at the top
 * without reloading. Tapping a row in a top-level list opens this activity again in reply mode for
 * that row.
 */
package com.vallavex.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.market.adapter.CommentReplyAdapter;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.model.CommentReplyList;
import com.vallavex.market.model.Feedback;
import com.vallavex.market.service.CommentReplyService;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.Constant;
import com.vallavex.market.util.ErrorAlertUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 舆论详细Activity
 */
public class CommentReplyDetailActivity extends TitleBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Current page-load task. executeLoadingTask reuses the retained instance and only starts a
     * new LoadCommentsTask when there is none or it was cancelled.
     */
    private AsyncTask<Void, Void, Boolean> loadingRecordsTask = null;

    /**
     * Current post task, set by executeSendCommentTask under the same reuse rule as
     * loadingRecordsTask.
     */
    private AsyncTask<Void, Void, Boolean> sendCommentTask = null;

    /**
     * The record_count view of whichever header was inflated. It is rewritten after the first load
     * and after each successful post.
     */
    private TextView recordCountText;

    /** 登陆 */
    private Button loginBtn;

    /** 载入页面 */
    private View loadingView;

    /** 头部说明 */
    private View headerView;

    /** 记录显示 */
    private TextView noRecordText;

    private Button sendBtn;

    private EditText contentText;

    private ListView questionAnswerList;

    /**
     * Rows shown in the list. The first load replaces the reference; load-more and posting change
     * its contents in place after loadItems has passed it to the adapter.
     */
    private List<CommentReply> qrs = new ArrayList<CommentReply>();

    /**
     * Last page response. LoadCommentsTask.onPostExecute reads its total and total page count
     * after getCommentReplies stores it.
     */
    private CommentReplyList qrList = new CommentReplyList();

    private CommentReplyService qrService;

    /** 问答回复适配器 */
    private CommentReplyAdapter adapter;

    /**
     * Request action from the extras. "getReplyData" marks reply mode, which adds uuid to the
     * request and disables row clicks in onItemClick.
     */
    private String action;

    /**
     * Filled by onScroll: scrollCurrent is one past the last visible position and scrollTotal is
     * the item count, so they are equal when the bottom row is in view.
     */
    private int scrollCurrent = 0, scrollTotal = 0;

    /**
     * 1-based number of the next page to request. It is advanced only after a load that leaves qrs
     * non-empty.
     */
    private int page = 1;

    /**
     * Total shown in the header: set from the server total on first load and raised by one for
     * each successful post.
     */
    private int recordCount = 0;

    /**
     * True until the first non-empty load; it decides whether a load replaces qrs and builds the
     * adapter, or appends.
     */
    private boolean isFirstLoading = true;

    /** 是否是查看单个产品的评论 */
    private boolean isSingleProduct = false;

    /** 当前产品信息 */
    private CommentReply comment;

    /** 装载更多按钮的整体情况 */
    private LinearLayout loadingLayout;

    /** 底部状态显示 */
    private Button loadingMoreBtn;

    /**
     * Footer holding the spinner and the load-more button. It is hidden once the last page is
     * reached, and the scroll listener checks its visibility.
     */
    private View bottomLoadingView;

    /**
     * Mirrors whether a non-blank cookie is stored. The login button's label and its click action
     * follow it.
     */
    private boolean isLogin = false;

    private ProgressDialog mProgressDialog;

    /**
     * Raw text used for the 140-character check and for the locally inserted row;
     * encodeCommentContent is the URL-encoded form sent as content.
     */
    private String commentContent = null;

    private String encodeCommentContent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSubContentView(R.layout.comment_reply_detail);

        // Extras are read before findviews because the header layout, the send button label and
        // the request parameters depend on them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSingleProduct = bundle.getBoolean("isSingleProduct", false);
            comment = (CommentReply) bundle.getSerializable("comment");
            action = bundle.getString("action");
        }

        qrService = new CommentReplyService(this);

        findviews();

        // Starts loading page 1 as soon as the views exist.
        executeLoadingTask();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so the button label is up to date after returning from
        // LoginActivity.
        if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this).getCookie())) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        if (isLogin) {
            loginBtn.setText("注销");
        } else {
            loginBtn.setText("登录");
        }

    }

    /**
     * 获取界面元素
     */
    private void findviews() {
        getLeftButton().setVisibility(View.GONE);
        getWdButton().setVisibility(View.GONE);

        // The title bar's right button becomes a login/logout toggle; onClick recognises it by the
        // id baikekuheader_rightButton.
        loginBtn = getRightButton();
        loginBtn.setVisibility(View.VISIBLE);

        loginBtn.setOnClickListener(this);

        loginBtn.setBackgroundResource(R.drawable.login_out_btn_bg);
        if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this).getCookie())) {
            isLogin = true;
        }

        if (isLogin) {
            loginBtn.setText("注销");
        } else {
            loginBtn.setText("登录");
        }

        getTitleTextView().setText("问答");

        loadingView = findViewById(R.id.loading_layout);

        contentText = (EditText) findViewById(R.id.comment_content);
        sendBtn = (Button) findViewById(R.id.send_btn);

        // In single-product mode, posts are top-level questions; otherwise they are replies to the
        // comment passed in.
        if (isSingleProduct) {
            sendBtn.setText("提问");
        } else {
            sendBtn.setText("回复");
        }
        sendBtn.setOnClickListener(this);

        noRecordText = (TextView) findViewById(R.id.list_no_record);

        questionAnswerList = (ListView) findViewById(R.id.question_answer_list);

        // Header and footer are added here, before loadItems calls setAdapter, which older Android
        // releases require for ListView.
        addHeaderView();

        addFooterLoadingView();
    }

    private void addHeaderView() {
        // 载入问答的头布局
        if (isSingleProduct) {// 显示单个问答
            headerView = getLayoutInflater().inflate(R.layout.comment_reply_detail_single_header, null);
        } else {
            headerView = getLayoutInflater().inflate(R.layout.comment_reply_detail_header, null);
            Log.d("CommentReplyDetailActivity", "comment:" + comment);
            // With no comment extra, the reply header keeps its layout defaults.
            if (comment != null) {
                Log.d("CommentReplyDetailActivity", "comment content:" + comment);

                ((TextView) headerView.findViewById(R.id.user_nick)).setText(comment.getUserNick());
                ((TextView) headerView.findViewById(R.id.content)).setText(comment.getContent());
                ((TextView) headerView.findViewById(R.id.time)).setText(comment.getTime());
                ((TextView) headerView.findViewById(R.id.record_count))
                        .setText("共有" + comment.getReplyNum() + "条回复记录");
            }
        }
        // Taken from either header layout, so both must contain a record_count view.
        recordCountText = (TextView) headerView.findViewById(R.id.record_count);

        questionAnswerList.addHeaderView(headerView);

    }

    /**
     * 底部的加载更多
     */
    private void addFooterLoadingView() {
        // The footer's loading_layout shows the spinner during a load-more, and loadingMoreBtn
        // triggers the next page through onClick.
        bottomLoadingView = View.inflate(this, R.layout.footer_loading, null);
        loadingLayout = (LinearLayout) bottomLoadingView.findViewById(R.id.loading_layout);
        loadingMoreBtn = (Button) bottomLoadingView.findViewById(R.id.loading_more_btn);
        loadingMoreBtn.setOnClickListener(this);
        questionAnswerList.addFooterView(bottomLoadingView);
    }

    /**
     * 装载问答数据
     */
    private void executeLoadingTask() {
        // A retained task from before a configuration change is kept unless it was cancelled, so
        // the same load is not started twice.
        loadingRecordsTask = (LoadCommentsTask) getLastNonConfigurationInstance();
        if (loadingRecordsTask == null || loadingRecordsTask.isCancelled()) {
            loadingRecordsTask = new LoadCommentsTask().execute();
        }
    }

    /**
     * 发送评论
     */
    private void executeSendCommentTask() {
        sendCommentTask = (SendCommentTask) getLastNonConfigurationInstance();
        if (sendCommentTask == null || sendCommentTask.isCancelled()) {
            sendCommentTask = new SendCommentTask().execute();
        }
    }

    /**
     * 装载问答数据
     * 
     * @throws IOException
     * @throws SocketTimeoutException
     * @throws JSONException
     */
    private List<CommentReply> getCommentReplies() throws SocketTimeoutException, IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();

        // Request for one page of 20 rows; pageNow is the field page, so a load-more asks for the
        // page after the last one shown.
        params.put("action", action);
        params.put("pageNow", page + "");
        params.put("pageSize", "20");

        Log.d("CommentReplyDetailActivity", "execute 1:" + action);
        // Only reply mode sends the parent comment's uuid.
        if ("getReplyData".equals(action)) {
            params.put("uuid", comment.getUuid());
        }
        // Needs a non-null comment. If it is null this throws, and the catch in doInBackground
        // routes that to the error view.
        params.put("baikeId", comment.getBaikeId());
        params.put("pCode", "011501");
        Log.d("CommentReplyDetailActivity", "execute 2");
        // Stored in the field so onPostExecute can read the total and the total page count of this
        // response.
        qrList = qrService.sendRequestGetComment(params);

        return qrList.getQrs();
    }

    /**
     * 发送评论请求
     * 
     * @throws SocketTimeoutException
     * @throws JSONException
     * @throws IOException
     */
    private Feedback sendRequestComment() throws SocketTimeoutException, IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();

        // The stored cookie is sent under the name hduser; this also runs on the anonymous path.
        String cookie = "hduser=" + SharedPreferencesUtil.getInstance(this).getCookie();
        Log.d("CommentReplyDetailActivity", "cookie length:" + cookie.length());
        params.put("action", "saveCommentForLoginUser");
        params.put("sid", ReadPhoneStateUtil.getInstance(this).getIMEI());
        params.put("snick", URLEncoder.encode("Android手机用户", "UTF-8"));
        // Already URL-encoded in onClick; only the fixed nickname is encoded here, as UTF-8.
        params.put("content", encodeCommentContent);

        // pUuid "0" marks a post on the product itself; otherwise the parent comment's uuid links
        // the reply to it.
        if (isSingleProduct) {// 针对产品的评论
            params.put("pUuid", "0");
        } else {// 回复用户
            params.put("pUuid", comment.getUuid());
        }

        params.put("baikeId", comment.getBaikeId());
        params.put("pCode", "011501");

        return qrService.sendComment(params, cookie);
    }

    /**
     * 载入List的数据
     */
    private void loadItems() {
        // The third argument tells the adapter whether it shows single-product comments.
        if (isSingleProduct) {
            adapter = new CommentReplyAdapter(this, qrs, true);
        } else {
            adapter = new CommentReplyAdapter(this, qrs, false);
        }
        // Set once the first page has rows; later changes only call notifyDataSetChanged.
        questionAnswerList.setAdapter(adapter);
        // 监听点击事件
        questionAnswerList.setOnItemClickListener(this);
        // 监听下划加载事件
        questionAnswerList.setOnScrollListener(getCommentsOnScroll);
    }

    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // 登录注销
        case R.id.baikekuheader_rightButton:
            // Logging out clears everything stored in SharedPreferencesUtil, not just the cookie,
            // and does not open any screen.
            if (isLogin) {
                isLogin = false;
                SharedPreferencesUtil.getInstance(this).clean();
                loginBtn.setText("登录");
                AppTool.showToastMsg(this, "注销成功");
            } else {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

            break;
        // 发送评论
        case R.id.send_btn:
            // Blank input only shows a toast; the length limit is checked on the raw text, so 141
            // characters are refused before any request is made.
            commentContent = contentText.getText().toString();
            if (AppTool.isNotBlank(commentContent)) {
                // UTF-8编码
                encodeCommentContent = URLEncoder.encode(commentContent);

                Log.d("CommentReplyDetailActivity", "commentContent:" + commentContent);
                if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(this).getCookie())) {// 已经登录
                    // Logged-in users post at once; others get a dialog to post anonymously or log
                    // in.
                    if (commentContent.length() <= 140) {// 发送请求
                        executeSendCommentTask();
                    } else {
                        AppTool.showToastMsg(this, "内容不能超过140个字符");
                    }
                } else {// 未登录
                    AlertDialog alert = new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("登录成功后会显示您的昵称,是否登录").setCancelable(false)
                            .setPositiveButton("匿名留言", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The anonymous path applies the same 140-character limit
                                    // before posting.
                                    if (commentContent.length() <= 140) {// 发送请求
                                        executeSendCommentTask();
                                    } else {
                                        AppTool.showToastMsg(CommentReplyDetailActivity.this, "内容不能超过140个字符");
                                    }
                                }
                            }).setNegativeButton("登录", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    // jumppage tells LoginActivity where it was opened from; the
                                    // typed text stays in the field.
                                    Intent intent = new Intent(CommentReplyDetailActivity.this, LoginActivity.class);
                                    intent.putExtra("jumppage", Constant.JUMP_REPLY);
                                    startActivity(intent);
                                }

                            }).create();
                    alert.show();

                }
            } else {
                AppTool.showToastMsg(this, "评论内容不能为空");
            }

            break;
        // Requests the next page; page was already advanced by the previous successful load.
        case R.id.loading_more_btn:// 载入更多
            executeLoadingTask();
            break;
        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d("CommentReplyDetailActivity", "position:" + position);
        // Position 0 is the header and qrs.size()+1 is the footer, so with 20 rows only positions
        // 1 to 20 pass. Reply-mode lists do not open further levels.
        if (position > 0 && position <= qrs.size() && !action.equals("getReplyData")) {// 排除头部
            Intent intent = new Intent(this, CommentReplyDetailActivity.class);
            intent.putExtra("action", "getReplyData");
            intent.putExtra("isSingleProduct", false);

            // Subtracting one skips the header: position 1 maps to qrs index 0.
            CommentReply comment = qrs.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("comment", comment);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * 滚动监听
     */
    private AbsListView.OnScrollListener getCommentsOnScroll = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // True when the bottom row is visible, for example 15 + 5 equals a total of 20.
            boolean loadMore = scrollCurrent == scrollTotal;// 是否到底

            boolean isLoadMoreShow = (bottomLoadingView.getVisibility() == View.VISIBLE);
            if (loadMore && isLoadMoreShow) {

                // Detaches itself when the bottom is reached while the footer is showing; an
                // append that leaves more pages re-attaches it.
                questionAnswerList.setOnScrollListener(null);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only records positions; any action happens in onScrollStateChanged.
            scrollCurrent = firstVisibleItem + visibleItemCount;
            scrollTotal = totalItemCount;
        }
    };

    /**
     * 后台线程发送评论
     */
    private class SendCommentTask extends AsyncTask<Void, Void, Boolean> {

        private Exception mReason = null;

        /**
         * Stays null when the request throws, which the success check in onPostExecute relies on.
         */
        private Feedback feedback = null;

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity field so onPostExecute can dismiss it.
            mProgressDialog = AppTool.showProgressDialog(CommentReplyDetailActivity.this, mProgressDialog, 0,
                    R.string.text_app_loading);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The returned flag is inverted: true means the request failed and mReason holds the
            // cause.
            try {
                feedback = sendRequestComment();
            } catch (Exception e) {
                mReason = e;
                Log.d("CommentReplyDetailActivity", "error:" + e.getMessage());
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isException) {
            AppTool.dismissProgressDialog(mProgressDialog);

            // A JSONException gets no error dialog; feedback is then null, so it falls through to
            // the failure toast.
            if (isException && !(mReason instanceof JSONException)) {
                ErrorAlertUtil.showReasonForFailure(CommentReplyDetailActivity.this, mReason);
            } else {
                // A non-null message in the feedback counts as success.
                if (feedback != null && feedback.getMsg() != null) {// 评论成功
                    Date time = new Date();
                    String username = "Android手机用户";

                    // The nickname shown on the local row is the stored user nick when logged in,
                    // otherwise the fixed default.
                    if (AppTool.isNotBlank(SharedPreferencesUtil.getInstance(CommentReplyDetailActivity.this)
                            .getCookie())) {// 已经登录
                        username = SharedPreferencesUtil.getInstance(CommentReplyDetailActivity.this).getUserNick();
                    }

                    // 加入第一条显示
                    CommentReply mycp = new CommentReply(comment.getBaikeId(), comment.getBaikeName(), username,
                            comment.getUuid(), commentContent, AppTool.getSimpleFormatStr(time), "0");

                    // The new row goes first, then the old rows; qrs is refilled in place, so the
                    // list object handed to the adapter in loadItems is the one updated.
                    List<CommentReply> qrstemp = new ArrayList<CommentReply>();

                    qrstemp.add(mycp);

                    for (CommentReply cp : qrs) {// 加入原始数据
                        qrstemp.add(cp);
                    }

                    qrs.clear();
                    qrs.addAll(qrstemp);
                    // If no page has loaded rows yet, the adapter does not exist, so this post
                    // creates it.
                    if (adapter == null) {// 设置adapter
                        loadItems();
                    } else {// 通知更新数据
                        adapter.notifyDataSetChanged();
                    }

                    // 返回到首行
                    questionAnswerList.setSelection(0);

                    // Local count only; 45 becomes 46 without asking the server.
                    recordCount++;
                    recordCountText.setText("共有" + recordCount + "条回复记录");

                    if (isSingleProduct) {
                        AppTool.showToastMsg(CommentReplyDetailActivity.this, "评论发送成功");
                    } else {
                        AppTool.showToastMsg(CommentReplyDetailActivity.this, "回复成功");
                    }

                    // Clearing the input happens only on success, so failed text can be sent
                    // again.
                    contentText.setText("");

                } else {
                    // Reached when the response had no message or parsing failed.
                    AppTool.showToastMsg(CommentReplyDetailActivity.this, "评论发送失败,请稍后再试!");
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancels the task held in the activity field.
            if (sendCommentTask != null) {
                sendCommentTask.cancel(true);
            }
        }
    }

    /**
     * 后台线程装载问答数据
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, Boolean> {

        /** 错误原因 */
        private Exception mReason = null;

        /** the next page, appended on the main thread (the shown adapter holds qrs) */
        private List<CommentReply> moreRows;

        @Override
        protected void onPreExecute() {

            // The list stays visible during loads so rows already shown remain on screen.
            loadingView.setVisibility(View.VISIBLE);
            questionAnswerList.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);

            // A load-more swaps the footer button for its spinner until onPostExecute restores it.
            if (!isFirstLoading) {// loading more
                loadingLayout.setVisibility(View.VISIBLE);
                loadingMoreBtn.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The first load may replace qrs because no adapter holds it yet; later pages go
                // to moreRows.
                if (isFirstLoading) {
                    qrs = getCommentReplies();
                } else {// 加入问答列表
                    moreRows = getCommentReplies();
                }
            } catch (Exception e) {

                mReason = e;
                Log.d("CommentReplyDetailActivity", "error:" + e.getMessage());

                // 失败
                return true;
            }
            // 成功
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isException) {
            // 结束Loading的gif图型
            loadingView.setVisibility(View.GONE);

            // On failure, the no-record text shows the reason and the footer stays as it was.
            if (isException) {
                noRecordText.setVisibility(View.VISIBLE);
                ErrorAlertUtil.showReasonForFailure(CommentReplyDetailActivity.this, noRecordText, mReason);
            } else {
                // 有数据
                if (moreRows != null) {
                    // Appending happens here, on the main thread, before the adapter is notified.
                    qrs.addAll(moreRows);
                }
                // For a load-more, the size check includes rows already shown, so an empty extra
                // page still takes the append branch.
                if (qrs.size() > 0) {
                    questionAnswerList.setVisibility(View.VISIBLE);

                    if (isFirstLoading) {
                        // 记录总数
                        recordCount = qrList.getTotal();

                        // 控制Loading More不显示
                        if (recordCount < Constant.NUM) {
                            // The button is hidden when the total is below Constant.NUM; the
                            // footer view itself stays.
                            loadingMoreBtn.setVisibility(View.GONE);
                        }

                        // The first load writes the total with a different wording from the one
                        // used after posting.
                        recordCountText.setText("共有" + recordCount + "条记录");
                        // 装载结果列表
                        loadItems();
                        // Cleared only here, so an empty or failed first load keeps the next load
                        // in replace mode.
                        isFirstLoading = false;

                    } else {// 追加数据
                        // Restores the footer button in place of the spinner.
                        loadingLayout.setVisibility(View.GONE);
                        loadingMoreBtn.setVisibility(View.VISIBLE);
                        Log.d("CommentReplyDetailActivity", "page:" + page + ";totalpage:" + qrList.getTotalPage());
                        adapter.notifyDataSetChanged();
                        // 超过总页数不显示'加载更多'
                        if (page >= qrList.getTotalPage()) {
                            // page is compared before it is advanced: with 3 total pages, loading
                            // page 2 keeps the footer, and loading page 3 hides it.
                            bottomLoadingView.setVisibility(View.GONE);
                        } else {
                            // More pages remain, so the scroll listener detached at the bottom is
                            // attached again.
                            questionAnswerList.setOnScrollListener(getCommentsOnScroll);
                        }
                    }
                    // Advanced only after a non-empty load; for example, after page 1 it becomes
                    // 2, which the next load-more requests.
                    page++;
                } else {// 没有新的数据
                    // No rows at all: the adapter is set as it stands and the load-more button is
                    // hidden; page stays the same, so a later load asks for it again.
                    questionAnswerList.setAdapter(adapter);
                    loadingMoreBtn.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancels the task held in the activity field.
            if (loadingRecordsTask != null) {
                loadingRecordsTask.cancel(true);
            }
        }
    }

}
