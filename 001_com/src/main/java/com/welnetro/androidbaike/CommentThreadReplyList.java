/*
 * Shows one comment thread's header (nick, content and time) from a parcelled CommentThread, pages
 * its replies into a ListView from cached or network JSON, and lets the user post a new reply.
 * reloadUI resets the list, adapter, footer and page index, then calls onPageChanging.
 * onPageChanging builds the page URL with getCommentURLPara and starts a LoadBindData task. That
 * task calls getData on a background thread, and getData stores the raw JSON and the total count
 * in fields that onPostExecute later reads to decide whether paging may continue. The footer's
 * load-more button calls onPageChanging again for the next page index. Posting goes through
 * publishReply, which sends form pairs, plus a login cookie when a user value is stored, and
 * reloads without the cache on success.
 */
package com.welnetro.androidbaike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.CommentThreadReplyListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.CommentThread;
import com.welnetro.androidbaike.model.CommentThreadReply;
import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentThreadReplyList extends AbstractArticleMenu {

    /**
     * Gate checked by onPageChanging: set true by reloadUI and after any non-empty page, set false
     * once the last page is detected or a page comes back empty.
     */
    private boolean mCanLoad;
    private CommentThreadReplyListAdapter mCTRLAdapter;

    //reply
    private String mReplyListURL = null;
    private StringBuffer mSBReplyListURLPara = null;

    /**
     * Total reply count taken from "recordCount" in the latest page's JSON; reset to 0 for null,
     * empty, NETWORK_ERROR or unparsable data.
     */
    private int mReplyAllCount = 0;
    /**
     * Default page size, replaced in onCreate when the reply_list_per_count resource parses as an
     * integer.
     */
    private int mReplyPagePerCount = 10;
    /**
     * Both cache values are passed unchanged to the cache/network check and to FileTool's cache
     * lookup.
     */
    private int mCacheReplyListHours = 1;
    private int mCacheReplyListLocation = -1;
    /**
     * Zero-based page to request next: reloadUI resets it to 0 and doInBackground increments it
     * after each non-empty page, so the first request sends pageNow=0.
     */
    private int mReplyPageIndexGlobal = 0;

    private CommentThread mCommentThread = null;
    private String mBaikeId = null;

    ListView mLVReplyList = null;
    View mLVReplyListFooterView;
    private View proggressBar, loadMoreButton;
    private View proggressTip;

    /**
     * Stored "User"/"hduser" value; null means no logged-in user, which sends the reply click down
     * the anonymous path.
     */
    private String cookieHDUserValue = null;

    String app_baike_id = null;

    /**
     * Raw JSON of the latest page, written on the background thread by getData and read afterwards
     * in onPostExecute to detect network errors.
     */
    private String mJsonReplyListData = null;

    /**
     * Backing list shared with mCTRLAdapter; reloadUI swaps in a fresh list and adapter, and each
     * loaded page is appended to it.
     */
    List<CommentThreadReply> mReplyListData = new ArrayList<CommentThreadReply>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_thread_reply_list);

        //获取从上个Activity传递的数据信息
        Bundle bundle = this.getIntent().getExtras();

        // Without extras only a toast is shown; the header views stay empty and the reply button
        // gets no listener.
        if (bundle == null) {
            CommonTool.showToastTip(this, "系统忙，请稍后访问!");
        } else {
            // The thread arrives wrapped in an AppParcelable under the THREAD_PARCELABLE key.
            AppParcelable p = bundle.getParcelable("THREAD_PARCELABLE");
            mCommentThread = (CommentThread) p.getInfo();
            if (mCommentThread == null) {
                CommonTool.showToastTip(this, "系统忙，请稍后访问!");
            } else {
                //取得baikeId
                mBaikeId = this.getString(R.string.app_baike_id);

                TextView tvUserNick = (TextView) findViewById(R.id.reply_list_thread_usernick_tv);
                tvUserNick.setText(mCommentThread.getUserNick());

                TextView tvContent = (TextView) findViewById(R.id.reply_list_thread_content_tv);
                tvContent.setText(mCommentThread.getContent());

                TextView tvTime = (TextView) findViewById(R.id.reply_list_thread_time_tv);
                tvTime.setText(mCommentThread.getLastUpdateTime());

                cookieHDUserValue = CommonTool.getGlobal("User", "hduser", this);

                // If the resource is not a number, the error is logged and the page size stays at
                // 10.
                try {
                    mReplyPagePerCount = Integer.parseInt(this.getString(R.string.reply_list_per_count));
                } catch (NumberFormatException nfe) {
                    Log.e(getClass().getName(), nfe.getMessage(), nfe.fillInStackTrace());
                }

                mLVReplyList = (ListView) findViewById(R.id.reply_list_lv);
                // mLVReplyList must be assigned before this call, since reloadUI reads it; the
                // first load passes 1 as isReadCache, while refresh and a successful post pass 0.
                reloadUI(1);

                Button btnReply = (Button) findViewById(R.id.btn_reply);
                btnReply.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final EditText edReply = (EditText) findViewById(R.id.edit_reply_content);

                        //check reply content
                        if (TextUtils.isEmpty(edReply.getText())) {
                            edReply.requestFocus();
                            CommonTool.showToastTip(v.getContext(), "请输入要发表的回复内容");
                        } else {
                            // Stays null until the user ticks the checkbox in the login dialog;
                            // after that, anonymous posts skip the dialog.
                            String isShowTRLoginTip = CommonTool.getGlobal("Config", "isShowTRLoginTip", v.getContext());

                            //check cookie
                            cookieHDUserValue = CommonTool.getGlobal("User", "hduser", v.getContext());
                            // The user value is read again at click time, so a login made after
                            // onCreate is picked up here.
                            if (cookieHDUserValue == null) {
                                if (isShowTRLoginTip == null) {
                                    final AlertDialog myDialog = new AlertDialog.Builder(v.getContext())
                                            .create();
                                    // The custom layout is set on the window after show(), and the
                                    // findViewById calls below search that layout, so they must
                                    // come after it.
                                    myDialog.show();
                                    myDialog.getWindow().setContentView(R.layout.alert_submit_tr_content_window)
                                    ;

                                    final TextView tvReg = (TextView) myDialog
                                            .findViewById(R.id.tv_reg);
                                    final Button btnLogin = (Button) myDialog
                                            .findViewById(R.id.btn_login);
                                    final Button btnAnonymous = (Button) myDialog.findViewById(R.id.btn_anonymous);
                                    final CheckBox cbTipCancel = (CheckBox) myDialog
                                            .findViewById(R.id.cb_tip_cancel);

                                    // Register and Login only open their screens and close the
                                    // dialog; the typed reply is not sent from either path.
                                    tvReg.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(v.getContext(), Register.class);
                                            CommentThreadReplyList.this.startActivity(intent);
                                            myDialog.dismiss();
                                        }
                                    });

                                    btnLogin.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(v.getContext(), Login.class);
                                            CommentThreadReplyList.this.startActivity(intent);
                                            myDialog.dismiss();
                                        }
                                    });
                                    // Anonymous post: the device UUID from CommonTool serves as
                                    // sid with a fixed nick, and the same pairs as the logged-in
                                    // path are sent without a cookie.
                                    btnAnonymous.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            String strSid = CommonTool.getUUID(v.getContext());
                                            String strSnick = "Android手机用户";
                                            String strInputReplyContent = edReply.getText().toString().trim();
                                            String strPcode = "011501";

                                            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                            nvps.add(new BasicNameValuePair("action", "saveCommentForLoginUser"));
                                            nvps.add(new BasicNameValuePair("sid", strSid));
                                            nvps.add(new BasicNameValuePair("snick", strSnick));
                                            nvps.add(new BasicNameValuePair("content",
                                                    strInputReplyContent));
                                            nvps.add(new BasicNameValuePair("baikeId", mBaikeId));
                                            nvps.add(new BasicNameValuePair("pCode", strPcode));
                                            nvps.add(new BasicNameValuePair("pUuid",
                                                    mCommentThread.uuid));
                                            publishReply(nvps, null);
                                            myDialog.dismiss();
                                        }
                                    });

                                    // Ticking saves "1" under Config/isShowTRLoginTip; unticking
                                    // does not clear it, so the choice lasts once it is made.
                                    cbTipCancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        public void onCheckedChanged(CompoundButton buttonView,
                                                                     boolean isChecked) {
                                            if (isChecked) {
                                                CommonTool.setGlobal("Config", "isShowTRLoginTip", "1", buttonView.getContext());
                                            }
                                        }
                                    });
                                } else {
                                    // The dialog is suppressed, so the anonymous reply is posted
                                    // at once with the same pairs as the dialog's anonymous
                                    // button.
                                    String strSid = CommonTool.getUUID(v.getContext());
                                    String strSnick = "Android手机用户";
                                    String strInputReplyContent = edReply.getText().toString().trim();
                                    String strPcode = "011501";

                                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                    nvps.add(new BasicNameValuePair("action", "saveCommentForLoginUser"));
                                    nvps.add(new BasicNameValuePair("sid", strSid));
                                    nvps.add(new BasicNameValuePair("snick", strSnick));
                                    nvps.add(new BasicNameValuePair("content", strInputReplyContent));
                                    nvps.add(new BasicNameValuePair("baikeId", mBaikeId));
                                    nvps.add(new BasicNameValuePair("pCode", strPcode));
                                    nvps.add(new BasicNameValuePair("pUuid",
                                            mCommentThread.uuid));
                                    publishReply(nvps, null);
                                }

                            } else {
                                // Logged-in post: the nick comes from the stored userNick, and the
                                // hduser value goes along as a cookie.
                                String strSid = CommonTool.getUUID(v.getContext());
                                String strSnick = CommonTool.getGlobal("User", "userNick", v.getContext());
                                String strInputReplyContent = edReply.getText().toString().trim();
                                String strPcode = "011501";

                                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                nvps.add(new BasicNameValuePair("action", "saveCommentForLoginUser"));
                                nvps.add(new BasicNameValuePair("sid", strSid));
                                nvps.add(new BasicNameValuePair("snick", strSnick));
                                nvps.add(new BasicNameValuePair("content", strInputReplyContent));
                                nvps.add(new BasicNameValuePair("baikeId", mBaikeId));
                                nvps.add(new BasicNameValuePair("pCode", strPcode));
                                nvps.add(new BasicNameValuePair("pUuid",
                                        mCommentThread.uuid));

                                // The cookie expires 30 days from the current time.
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.DATE, +30);
                                BasicClientCookie cookie = new BasicClientCookie(
                                        "hduser", cookieHDUserValue);
                                cookie.setDomain(".encyclopedia.example");
                                cookie.setPath("/");
                                cookie.setExpiryDate(cal.getTime());

                                List<Cookie> cookieList = new ArrayList<Cookie>();
                                cookieList.add(cookie);
                                publishReply(nvps, cookieList);
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item has no id, and onOptionsItemSelected matches it by title, so both title
        // strings must stay identical.
        menu.add("刷新").setIcon(R.drawable.menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (TextUtils.equals(item.getTitle(), "刷新")) {
            // Passing 0 as isReadCache makes the reload skip the cached page.
            reloadUI(0);
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 triggers a reload, and it allows cached data; goToCommentThreadShow
        // starts its activity with code 0, which is ignored here.
        if (requestCode == 2) {
            reloadUI(1);
        }
    }

    /**
     * Does nothing at all when CommonTool reports no network; otherwise it rebuilds the list state
     * from page 0.
     */
    private void reloadUI(int isReadCache) {
        if (CommonTool.checkNetWorkStatus(this)) {
            // Any old footer is removed first, so the one added by setFooterView below is the only
            // footer.
            if (mLVReplyList.getFooterViewsCount() > 0) {
                setProgressBarVisible(-1);
            }
            if (mLVReplyList.getCount() > 0) {
                mLVReplyList.removeAllViewsInLayout();
            }

            // A new list and a new adapter replace the old ones instead of clearing them, so any
            // rows still held by the old adapter are dropped.
            mReplyListData = new ArrayList<CommentThreadReply>();

            mCTRLAdapter = new CommentThreadReplyListAdapter(this, mReplyListData);
            // The footer is added before setAdapter, because older ListView versions accept
            // footers only before an adapter is set.
            setFooterView(0);
            mLVReplyList.setAdapter(mCTRLAdapter);
            mCTRLAdapter.notifyDataSetChanged();
            // Both values must be reset before onPageChanging, which does nothing when mCanLoad is
            // false and requests page mReplyPageIndexGlobal.
            mCanLoad = true;
            mReplyPageIndexGlobal = 0;

            onPageChanging(isReadCache);

            UITool.setTabAD(this);
        }
    }


    /**
     * Builds the query from the baike id, the thread uuid, the current page index and the page
     * size, e.g. index 2 and size 10 give "baikeId=<id>&uuid=<uuid>&pageNow=2&pageSize=10", and
     * stores the resulting URL for getData.
     */
    void getCommentURLPara() {
        //  Assemble the URL  
        mSBReplyListURLPara = new StringBuffer();
        mSBReplyListURLPara.append("baikeId=" + mBaikeId);
        mSBReplyListURLPara.append("&uuid=" + mCommentThread.uuid);
        mSBReplyListURLPara.append("&pageNow=" + mReplyPageIndexGlobal);
        mSBReplyListURLPara.append("&pageSize=" + mReplyPagePerCount);

        mReplyListURL = CommonTool.getIntefaceURL(5, mSBReplyListURLPara.toString());
    }

    /**
     * get data from the cache or the internet
     */
    public List<CommentThreadReply> getData(int pageSize, int pageIndex, int isReadCache) {
        // Runs on the background thread; pageSize and pageIndex are not used, and the URL comes
        // from the last getCommentURLPara call.
        mJsonReplyListData = (String) FileTool.getUpdatedFileCache(mReplyListURL, mCacheReplyListHours, mCacheReplyListLocation, this, 0, isReadCache);
        // The count is updated from the same JSON before the reply list is parsed, so
        // onPostExecute sees the count and the list from one response.
        dealThreadReplyAllCount(mJsonReplyListData);

        return CommonTool.getCommentThreadReplyListData(mJsonReplyListData);

    }

    public void onPageChanging(int isReadCache) {

        if (mCanLoad) {
            //To obtain URL parameters
            getCommentURLPara();

            // When the cache/network check fails, no task starts and the footer is left as it is.
            if (CommonTool.checkCacheAndNetWorkWithNetSetting(this, mReplyListURL, mCacheReplyListHours, mCacheReplyListLocation, 0, isReadCache)) {
                LoadBindData load = new LoadBindData(mReplyPagePerCount, mReplyPageIndexGlobal);
                // The spinner is shown before execute, so it is already visible when loading
                // starts.
                setProgressBarVisible(1);
                load.execute(isReadCache);
            }
        }
    }

    protected void dealThreadReplyAllCount(String jsonDataReplyList) {

        // NETWORK_ERROR is the marker value this code treats as a failed fetch.
        if (jsonDataReplyList == null || (TextUtils.isEmpty(jsonDataReplyList)) ||
                TextUtils.equals(jsonDataReplyList, "NETWORK_ERROR")) {
            mReplyAllCount = 0;
            return;
        }

        try {
            //get replylist count

            JSONObject jsonReplyListCount = new JSONObject(jsonDataReplyList);
            // A missing or null recordCount leaves the previous total unchanged rather than
            // resetting it.
            if (!jsonReplyListCount.isNull("recordCount")) {
                mReplyAllCount = jsonReplyListCount.getInt("recordCount");
            }
        } catch (JSONException e) {
            mReplyAllCount = 0;
        }

    }

    //到评论详细页面
    public void goToCommentThreadShow(CommentThread thread) {
        // Opens ArticleShow for the given thread under the COMMENT_THREAD_PARCELABLE key, which
        // differs from the key this screen reads.
        Intent itent = new Intent();
        itent.setClass(this, ArticleShow.class);
        Bundle bundle = new Bundle();
        AppParcelable parcelable = new AppParcelable(thread);
        bundle.putParcelable("COMMENT_THREAD_PARCELABLE", parcelable);
        itent.putExtras(bundle);
        startActivityForResult(itent, 0);
    }

    /*
     * Display and control Asynchronous Operations
     */
    public class LoadBindData extends AsyncTask<Integer, Integer, String> {

        /**
         * Page size and index are captured when the task is created, so the first-page and
         * last-page checks use the page that was requested even after doInBackground increments
         * the global index.
         */
        private int pageSize;

        private int pageIndex;

        /**
         * Filled in doInBackground and read in onPostExecute; null or empty means nothing new was
         * loaded.
         */
        private List<CommentThreadReply> replyList;

        public LoadBindData(int pageSize, int pageIndex) {
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
        }

        // before
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            // The load-more button is restored first; the branches below remove the whole footer
            // when paging should stop.
            setProgressBarVisible(0);

            // A network error message takes priority over all other outcomes.
            String info_tip = CommonTool.dealNetworkError(mJsonReplyListData);
            if (info_tip != null) {
                CommonTool.showToastTip(getApplicationContext(), info_tip);
            } else if (mReplyAllCount == 0) {
                //回复为空的情况特殊处理
                CommonTool.showToastTip(CommentThreadReplyList.this, "回复列表为空!");
                setProgressBarVisible(-1);
            } else if (replyList == null || replyList.isEmpty()) {
                // The total is non-zero but this page is empty, so paging stops and the footer is
                // removed.
                mCanLoad = false;
                setProgressBarVisible(-1);

                CommonTool.showToastTip(getApplicationContext(), "无更多回复");
            } else {
                TextView tvReplyStat = (TextView) findViewById(R.id.reply_list_stat_tv);

                // The header text is refreshed from the total count on each successful page.
                tvReplyStat.setText("共有 " + mReplyAllCount + " 条回复");

                // Appending to the list shared with the adapter and then notifying it is what adds
                // the new rows to the ListView.
                mReplyListData.addAll(replyList);
                mCTRLAdapter.notifyDataSetChanged();

                int replyCurListCount = replyList.size();

                //首次加载数据
                if (pageIndex == 0) {
                    // Only the first page jumps back to the top; later pages keep the current
                    // scroll position.
                    mLVReplyList.setSelection(0);
                }

                //满足最后一页
                if (pageIndex > 0 && mReplyAllCount == (mLVReplyList.getCount() - 1)) {
                    // getCount includes the footer, hence the minus one. With 25 replies and 10
                    // per page, after index 2 the list has 25 rows plus the footer, so 26 - 1 = 25
                    // and paging stops.
                    mCanLoad = false;
                    setProgressBarVisible(-1);
                }

                //本页条数少于每页条数，已无更多数据
                if (mReplyAllCount >= mReplyPagePerCount && replyCurListCount < mReplyPagePerCount) {
                    // A short page means the data is exhausted: with 25 replies and 10 per page,
                    // the third page brings 5 rows, and 5 < 10 stops paging.
                    mCanLoad = false;
                    setProgressBarVisible(-1);
                }

                //总条数小于用户设置的每页条数
                if (mReplyAllCount < mReplyPagePerCount) {
                    // Everything fits on one page: for example, 7 replies with a page size of 10.
                    mCanLoad = false;
                    setProgressBarVisible(-1);
                }
            }
        }

        // execute
        protected String doInBackground(Integer... params) {
            String result = null;
            // Progress value 1 makes onProgressUpdate show the spinner on the UI thread.
            publishProgress(1);//显示进度

            replyList = getData(pageSize, pageIndex, params[0]);
            if (replyList != null && replyList.size() > 0) {
                mCanLoad = true;
                // The index advances only after a non-empty page, so the next onPageChanging asks
                // for the following page; an empty or failed fetch leaves it unchanged.
                mReplyPageIndexGlobal++;

                result = "OK";
            }

            return result;
        }

        protected void onProgressUpdate(Integer... values) {
            setProgressBarVisible(values[0]);
        }

    }


    /**
     * Each call inflates a new footer and points the three view fields at it; the load-more button
     * keeps the isReadCache value of the reload that created it.
     */
    private void setFooterView(final int isReadCache) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLVReplyListFooterView = inflater.inflate(R.layout.comment_thread_reply_list_lv_footer, null, false);
        proggressBar = mLVReplyListFooterView.findViewById(R.id.lv_foot_loading_pb);
        proggressTip = mLVReplyListFooterView.findViewById(R.id.lv_foot_loading_tip);
        loadMoreButton = mLVReplyListFooterView.findViewById(R.id.lv_foot_btn_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onPageChanging(isReadCache);
            }
        });

        mLVReplyList.addFooterView(mLVReplyListFooterView);
    }

    /**
     * put progressBar on the footerview of listview
     */
    public void setProgressBarVisible(int isShow) {
        switch (isShow) {
            case 1: {
                proggressBar.setVisibility(View.VISIBLE);
                proggressTip.setVisibility(View.VISIBLE);
                loadMoreButton.setVisibility(View.GONE);
                break;
            }
            case 0: {
                loadMoreButton.setVisibility(View.VISIBLE);
                proggressBar.setVisibility(View.GONE);
                proggressTip.setVisibility(View.GONE);
                break;
            }
            case -1: {
                if (mLVReplyListFooterView != null) {
                    mLVReplyList.removeFooterView(mLVReplyListFooterView);
                    mLVReplyListFooterView = null;
                }
                break;
            }
        }
    }


    /**
     * Posts the form pairs, with cookies when the list is non-null, on a background thread, then
     * handles the server reply on the UI thread.
     */
    protected void publishReply(List<NameValuePair> nvps, List<Cookie> cookieList) {
        EditText edReply = (EditText) findViewById(R.id.edit_reply_content);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return CommonTool.postDataToUrl("http://comment.encyclopedia.example/commentDataForBaike.do", CommentThreadReplyList.this, nvps, cookieList);
            }

            @Override
            protected void onPostExecute(String strRet) {
                // A null result from judgeNetworkError means the post got a response; otherwise
                // the network error text is shown and the typed reply is kept.
                if (CommonTool.judgeNetworkError(strRet) == null) {
                    JSONObject jsonobjSaveNoLogin;
                    try {
                        jsonobjSaveNoLogin = new JSONObject(strRet);

                        if (jsonobjSaveNoLogin != null) {
                            // Both flag and msg must be present. A flag of 0 shows the server's
                            // msg and keeps the text for editing; any other flag counts as
                            // success.
                            if (!jsonobjSaveNoLogin.isNull("flag")
                                    && !jsonobjSaveNoLogin.isNull("msg")) {
                                String strMsg = jsonobjSaveNoLogin.getString("msg");
                                int intFlag = jsonobjSaveNoLogin.getInt("flag");
                                if (intFlag == 0) {
                                    CommonTool.showToastLongTip(CommentThreadReplyList.this, strMsg);
                                    edReply.requestFocus();
                                    return;
                                } else {
                                    CommonTool.showToastLongTip(CommentThreadReplyList.this, "发表回复成功");
                                    // Success reloads with isReadCache 0, so the list is fetched
                                    // from the network and can include the new reply.
                                    reloadUI(0);
                                }
                            } else {
                                CommonTool.showToastLongTip(CommentThreadReplyList.this, "系统忙，请稍候再试！");
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(CommentThreadList.class.getName(), e.getMessage(), e.fillInStackTrace());
                        CommonTool.showToastLongTip(CommentThreadReplyList.this, "系统忙，请稍候再试！");
                        return;
                    }
                } else {
                    CommonTool.showToastLongTip(CommentThreadReplyList.this, CommonTool.dealNetworkError(strRet));
                    return;
                }

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard and clearing the box happen only on success, because every
                // failure branch returns before this point.
                imm.hideSoftInputFromWindow(edReply.getWindowToken(), 0);
                //清空回复框
                edReply.setText("");
            }
        }.execute();

    }
}
