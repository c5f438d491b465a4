package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.COMMENT_URL;
import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.baikeId;
import static com.welnetro.androidbaike.ReadingTestSupport.clickMore;
import static com.welnetro.androidbaike.ReadingTestSupport.dataRows;
import static com.welnetro.androidbaike.ReadingTestSupport.drainAsyncTasks;
import static com.welnetro.androidbaike.ReadingTestSupport.get;
import static com.welnetro.androidbaike.ReadingTestSupport.postComment;
import static com.welnetro.androidbaike.ReadingTestSupport.row;
import static com.welnetro.androidbaike.ReadingTestSupport.rowTexts;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static com.welnetro.androidbaike.ReadingTestSupport.tabIntent;
import static com.welnetro.androidbaike.ReadingTestSupport.text;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The Q&A tab (CommentThreadList) against the replacement server; posting and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadListQaTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /** The tab as TabWidget starts it (no extras), its first page loaded. */
    static CommentThreadList openTab() {
        return openTab(new Intent());
    }

    /** The tab as the user reaches it: TabWidget (what the launcher starts), its radio button "问答", and the
     *  content intent of the tab that button selects. */
    static CommentThreadList openTabFromTabWidget() {
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class, new Intent()).setup().get();
        ((RadioButton) tabs.findViewById(R.id.rb_commentlist)).setChecked(true);
        assertEquals("commentlist_tab", tabs.getTabHost().getCurrentTabTag());
        return openTab(tabIntent(tabs, "commentlist_tab"));
    }

    /** The tab started with intent, its first page loaded. */
    private static CommentThreadList openTab(Intent intent) {
        CommentThreadList tab = Robolectric.buildActivity(CommentThreadList.class, intent).setup().get();
        ListView list = tab.findViewById(R.id.thread_list_lv);
        waitUntil("the first page of threads", () -> dataRows(list) > 0);
        return tab;
    }

    static JSONObject threadPage(int pageNow, int pageSize) throws Exception {
        return new JSONObject(get(COMMENT_URL + "?action=getCommentDataById&pCode=011501&baikeId="
                + baikeId() + "&pageNow=" + pageNow + "&pageSize=" + pageSize));
    }

    /** The threads the server lists for a user (userIden) or, with no user, for an anonymous device (sid). */
    static String questionsOf(String who) throws Exception {
        return get(COMMENT_URL + "?action=getCommentDataForQues&pCode=011501&" + who);
    }

    static void ask(CommentThreadList tab, String text) {
        ((EditText) tab.findViewById(R.id.edit_thread_content)).setText(text);
        tab.findViewById(R.id.btn_thread).performClick();
        drainAsyncTasks();
    }

    static List<String> contents(CommentThreadList tab) {
        return rowTexts(tab.findViewById(R.id.thread_list_lv), R.id.thread_content_tv);
    }

    /** The baike's threads with their total on the count button; a question posted through the tip. */
    @Test
    public void qaTabListsThreadsAndPostsAQuestion() throws Exception {
        JSONObject page = threadPage(1, 10);
        JSONObject first = page.getJSONArray("value").getJSONObject(0);

        CommentThreadList tab = openTabFromTabWidget();
        ListView list = tab.findViewById(R.id.thread_list_lv);
        assertEquals(page.getJSONArray("value").length(), dataRows(list));
        assertEquals(String.valueOf(page.getInt("recordCount")), text(tab.getWindow().getDecorView(), R.id.button_wenda_count));
        View row = row(list, 0);
        assertEquals(first.getString("userNick"), text(row, R.id.thread_usernick_tv));
        assertEquals(first.getString("content"), text(row, R.id.thread_content_tv));
        assertEquals(first.getString("time"), text(row, R.id.thread_last_update_time_tv));
        assertEquals(String.valueOf(first.getInt("replyNum")), text(row, R.id.thread_reply_conut_button));

        String question = "怎么说“再见”？" + System.nanoTime();
        ask(tab, question);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_anonymous).performClick();
        assertEquals("the post runs off the main thread", question, ((EditText) tab.findViewById(R.id.edit_thread_content)).getText().toString());
        drainAsyncTasks();

        assertEquals("发表提问成功", ShadowToast.getTextOfLatestToast());
        assertFalse(tip.isShowing());
        assertEquals("", ((EditText) tab.findViewById(R.id.edit_thread_content)).getText().toString());
        waitUntil("the new question in the list", () -> contents(tab).contains(question));
        View mine = row(list, contents(tab).indexOf(question));
        assertEquals("Android手机用户", text(mine, R.id.thread_usernick_tv));
        assertEquals(String.valueOf(page.getInt("recordCount") + 1),
                text(tab.getWindow().getDecorView(), R.id.button_wenda_count));

        String elsewhere = "别处的提问 " + System.nanoTime();
        postComment("other", elsewhere, "0");
        tab.findViewById(R.id.button_wenda_count).performClick();
        waitUntil("the count button's reload", () -> contents(tab).contains(elsewhere));
    }

    /** An empty question gets the toast and no post; one the server refuses (blank) shows the server's message. */
    @Test
    public void emptyAndRefusedQuestions() throws Exception {
        CommonTool.setGlobal("Config", "isShowTRLoginTip", "1", app());
        int before = threadPage(1, 1).getInt("recordCount");
        CommentThreadList tab = openTab();

        ask(tab, "");
        assertEquals("请输入要发表的主题内容", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        String refusal = new JSONObject(postComment("x", "  ", "0")).getString("msg");
        ask(tab, "  ");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(before, threadPage(1, 1).getInt("recordCount"));

        setNetwork(false);
        ask(tab, "没发出去的提问");
        assertEquals("无网络连接，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("没发出去的提问", ((EditText) tab.findViewById(R.id.edit_thread_content)).getText().toString());
    }

    /** Logged in, a question goes without the tip and with the hduser cookie: the server files it under the user. */
    @Test
    public void loggedInQuestionCarriesTheUser() throws Exception {
        LoginStateQaTest.loggedIn("提问者");
        CommentThreadList tab = openTab();
        String question = "实名提问 " + System.nanoTime();

        ask(tab, question);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("发表提问成功", ShadowToast.getTextOfLatestToast());
        String iden = CommonTool.getGlobal("User", "userIden", tab);
        assertTrue(questionsOf("userIden=" + iden).contains(question));
        assertFalse(questionsOf("sid=" + CommonTool.getUUID(tab)).contains(question));
        waitUntil("the new question in the list", () -> contents(tab).contains(question));
    }

    /** Logged out: the tip offers login; "don't show again" is stored and later questions go anonymously at once. */
    @Test
    public void tipOffersLoginAndCanBeSilenced() throws Exception {
        CommentThreadList tab = openTab();
        String first = "匿名提问一 " + System.nanoTime(), second = "匿名提问二 " + System.nanoTime();

        ask(tab, first);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tip.isShowing());

        tab.findViewById(R.id.btn_thread).performClick();
        tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ((CheckBox) tip.findViewById(R.id.cb_tip_cancel)).setChecked(true);
        assertEquals("1", CommonTool.getGlobal("Config", "isShowTRLoginTip", tab));
        tip.findViewById(R.id.btn_anonymous).performClick();
        drainAsyncTasks();
        assertEquals("发表提问成功", ShadowToast.getTextOfLatestToast());

        int dialogs = ShadowDialog.getShownDialogs().size();
        ask(tab, second);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("发表提问成功", ShadowToast.getTextOfLatestToast());

        String anonymous = questionsOf("sid=" + CommonTool.getUUID(tab));
        assertTrue(anonymous.contains(first));
        assertTrue(anonymous.contains(second));
    }

    /** Threads page from 1: "more" appends the next page until the total is shown, then the footer goes. */
    @Test
    public void threadPagingEndsAtTheTotal() throws Exception {
        for (int i = threadPage(1, 1).getInt("recordCount"); i < 13; i++) {
            postComment("seed", "第" + i + "个问题", "0");
        }
        JSONObject all = threadPage(1, 1000);
        int total = all.getInt("recordCount");
        List<String> expected = new ArrayList<>();
        JSONArray value = all.getJSONArray("value");
        for (int i = 0; i < value.length(); i++) expected.add(value.getJSONObject(i).getString("content"));

        CommentThreadList tab = openTab();
        ListView list = tab.findViewById(R.id.thread_list_lv);
        assertEquals(10, dataRows(list));
        assertEquals(expected.subList(0, 10), contents(tab));
        for (int page = 2; list.getFooterViewsCount() > 0; page++) {
            assertTrue("still a footer after page " + (page - 1), page <= (total + 9) / 10);
            clickMore(list);
        }
        assertEquals(total, dataRows(list));
        assertEquals(expected, contents(tab));
        assertEquals(total, new HashSet<>(contents(tab)).size());
    }
}
