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
import static com.welnetro.androidbaike.ReadingTestSupport.text;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.CommentThread;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** A thread's replies (CommentThreadReplyList) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadReplyListQaTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    static JSONObject replyPage(String uuid, int pageNow, int pageSize) throws Exception {
        return new JSONObject(get(COMMENT_URL + "?action=getReplyData&pCode=011501&baikeId="
                + baikeId() + "&uuid=" + uuid + "&pageNow=" + pageNow + "&pageSize=" + pageSize));
    }

    static CommentThreadReplyList open(Intent intent) {
        CommentThreadReplyList replies = Robolectric.buildActivity(CommentThreadReplyList.class, intent).setup().get();
        ListView list = replies.findViewById(R.id.reply_list_lv);
        waitUntil("the first page of replies", () -> dataRows(list) > 0);
        return replies;
    }

    static List<String> contents(CommentThreadReplyList replies) {
        return rowTexts(replies.findViewById(R.id.reply_list_lv), R.id.reply_content_tv);
    }

    /** A row of the Q&A tab opens its thread: header, "共有 N 条回复", the replies; a reply posted shows. */
    @Test
    public void threadRowOpensItsRepliesAndAReplyIsPosted() throws Exception {
        CommentThreadList tab = CommentThreadListQaTest.openTab();
        ListView threads = tab.findViewById(R.id.thread_list_lv);
        int at = 0;
        while (Integer.parseInt(text(row(threads, at), R.id.thread_reply_conut_button)) == 0) at++;
        View row = row(threads, at);
        threads.performItemClick(row, at, at);
        Intent intent = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(CommentThreadReplyList.class.getName(), intent.getComponent().getClassName());
        row.findViewById(R.id.thread_reply_conut_button).performClick();
        assertEquals(CommentThreadReplyList.class.getName(),
                shadowOf(tab).getNextStartedActivityForResult().intent.getComponent().getClassName());

        CommentThreadReplyList replies = open(intent);
        View page = replies.getWindow().getDecorView();
        assertEquals(text(row, R.id.thread_usernick_tv), text(page, R.id.reply_list_thread_usernick_tv));
        assertEquals(text(row, R.id.thread_content_tv), text(page, R.id.reply_list_thread_content_tv));
        assertEquals(text(row, R.id.thread_last_update_time_tv), text(page, R.id.reply_list_thread_time_tv));
        String uuid = ((CommentThread) ((AppParcelable) intent.getExtras().getParcelable("THREAD_PARCELABLE")).getInfo()).uuid;
        JSONObject server = replyPage(uuid, 0, 10);
        int count = server.getInt("recordCount");
        assertEquals("共有 " + count + " 条回复", text(page, R.id.reply_list_stat_tv));
        JSONObject first = server.getJSONArray("value").getJSONObject(0);
        View reply = row(replies.findViewById(R.id.reply_list_lv), 0);
        assertEquals(first.getString("userNick"), text(reply, R.id.reply_usernick_tv));
        assertEquals(first.getString("content"), text(reply, R.id.reply_content_tv));
        assertEquals(first.getString("time"), text(reply, R.id.reply_time_tv));

        LoginStateQaTest.loggedIn("回复者");
        String text = "回复一下 " + System.nanoTime();
        ((EditText) replies.findViewById(R.id.edit_reply_content)).setText(text);
        replies.findViewById(R.id.btn_reply).performClick();
        assertEquals("the post runs off the main thread", text, ((EditText) replies.findViewById(R.id.edit_reply_content)).getText().toString());
        drainAsyncTasks();

        assertEquals("发表回复成功", ShadowToast.getTextOfLatestToast());
        waitUntil("the new reply", () -> contents(replies).contains(text));
        View mine = row(replies.findViewById(R.id.reply_list_lv), contents(replies).indexOf(text));
        assertEquals("回复者", text(mine, R.id.reply_usernick_tv));
        assertTrue(get(COMMENT_URL + "?action=getCommentDataForReply&pCode=011501&userIden="
                + CommonTool.getGlobal("User", "userIden", replies)).contains(text));
        assertEquals("共有 " + (count + 1) + " 条回复", text(page, R.id.reply_list_stat_tv));

        setNetwork(false);
        ((EditText) replies.findViewById(R.id.edit_reply_content)).setText("没发出去的回复");
        replies.findViewById(R.id.btn_reply).performClick();
        drainAsyncTasks();
        assertEquals("无网络连接，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("没发出去的回复", ((EditText) replies.findViewById(R.id.edit_reply_content)).getText().toString());
    }

    /** Replies page from 0: "more" appends the next page until every reply is shown, then the footer goes. */
    @Test
    public void replyPagingEndsAtTheTotal() throws Exception {
        String topic = "回复很多的问题 " + System.nanoTime();
        postComment("seed", topic, "0");
        JSONArray threads = CommentThreadListQaTest.threadPage(1, 1000).getJSONArray("value");
        CommentThread thread = new CommentThread();
        for (int i = 0; i < threads.length(); i++) {
            JSONObject t = threads.getJSONObject(i);
            if (topic.equals(t.getString("content"))) {
                thread.uuid = t.getString("uuid");
                thread.userNick = t.getString("userNick");
                thread.content = topic;
                thread.lastUpdateTime = t.getString("time");
            }
        }
        for (int i = 1; i <= 23; i++) {
            postComment("seed", "第" + i + "条回复", thread.uuid);
        }
        List<String> expected = new ArrayList<>();
        JSONArray all = replyPage(thread.uuid, 0, 1000).getJSONArray("value");
        for (int i = 0; i < all.length(); i++) expected.add(all.getJSONObject(i).getString("content"));
        Bundle extras = new Bundle();
        extras.putParcelable("THREAD_PARCELABLE", new AppParcelable(thread));
        Intent intent = new Intent(app(), CommentThreadReplyList.class).putExtras(extras);

        CommentThreadReplyList replies = open(intent);
        ListView list = replies.findViewById(R.id.reply_list_lv);
        assertEquals(expected.subList(0, 10), contents(replies));
        for (int page = 1; list.getFooterViewsCount() > 0; page++) {
            assertTrue("still a footer after page " + page, page < 3);
            clickMore(list);
        }
        assertEquals(expected, contents(replies));
        assertEquals("共有 23 条回复", text(replies.getWindow().getDecorView(), R.id.reply_list_stat_tv));
    }
}
