package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selvivan.market.R;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a Q&A job, each started as the user starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class QandaJobsTest extends QandaSupport {

	/** The bookshelf's 问答 button (no extras) shows my questions grouped under my book; a record opens its replies. */
	@Test
	public void myQuestionsFromTheBookshelf() throws Exception {
		installBooks(107, "常用英语口语", 230, "中医养生");
		logIn(EMAIL, PASSWORD, null);
		CommentReplyListActivity a = start(CommentReplyListActivity.class, intent(CommentReplyListActivity.class));
		ListView list = a.findViewById(R.id.record_list);
		waitUntil("my questions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		assertEquals("问答", a.getTitleTextView().getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("常用英语口语", text(row(list, 0), R.id.parent_cat));
		assertEquals("有没有购物砍价的句子？", text(row(list, 1), R.id.content));

		row(list, 0).performClick();
		assertEquals("getCommentDataById", shadowOf(a).getNextStartedActivity().getStringExtra("action"));
		row(list, 1).performClick();
		Intent next = started(CommentReplyDetailActivity.class);
		assertEquals("getReplyData", next.getStringExtra("action"));
		assertEquals("s107c", ((CommentReply) next.getSerializableExtra("comment")).getUuid());

		// the books I took part in (a question in one, a reply in the other), newest first; a book opens its questions
		((RadioButton) a.findViewById(R.id.participate_btn)).setChecked(true);
		waitUntil("my books", () -> list.getAdapter().getCount() == 2);
		assertEquals("中医养生", text(row(list, 1), R.id.title));
		list.performItemClick(row(list, 1), 1, 1);
		next = shadowOf(a).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isSingleProduct", false));
		assertEquals("230", ((CommentReply) next.getSerializableExtra("comment")).getBaikeId());
	}

	/** A book's Q&A button lists its questions newest first; a question opens its replies under its header. */
	@Test
	public void aBooksQuestionsAndAQuestionsReplies() {
		CommentReplyDetailActivity a = start(CommentReplyDetailActivity.class, bookQuestions("107", "常用英语口语"));
		ListView list = a.findViewById(R.id.question_answer_list);
		waitUntil("the questions", () -> list.getAdapter() != null);
		assertEquals("共有3条记录", text(row(list, 0), R.id.record_count));
		assertEquals("提问", text(a.findViewById(R.id.comment_detail_footer), R.id.send_btn));
		assertEquals("有没有购物砍价的句子？", text(row(list, 1), R.id.content));
		assertEquals("“好久不见”用英语怎么说？", text(row(list, 3), R.id.content));

		list.performItemClick(row(list, 3), 3, 3);
		Intent replies = shadowOf(a).getNextStartedActivity();
		assertEquals("getReplyData", replies.getStringExtra("action"));
		CommentReplyDetailActivity r = start(CommentReplyDetailActivity.class, replies);
		ListView replyList = r.findViewById(R.id.question_answer_list);
		waitUntil("the replies", () -> replyList.getAdapter() != null);
		assertEquals("小明", text(row(replyList, 0), R.id.user_nick));
		assertEquals("回复", text(r.findViewById(R.id.comment_detail_footer), R.id.send_btn));
		assertEquals("谢谢！", text(row(replyList, 1), R.id.content));
		assertEquals("Long time no see.", text(row(replyList, 2), R.id.content));
	}

	/** From the article menu (jumppage 1) a login stores the user and reopens my Q&A. */
	@Test
	public void loginFromTheArticleMenu() {
		LoginActivity a = start(LoginActivity.class, intent(LoginActivity.class).putExtra("jumppage", 1));
		((EditText) a.findViewById(R.id.email_view)).setText(EMAIL);
		((EditText) a.findViewById(R.id.password_view)).setText(PASSWORD);
		a.findViewById(R.id.loginbutton).performClick();
		waitUntil("the login", a::isFinishing);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Intent next = started(CommentReplyListActivity.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(NICK, SharedPreferencesUtil.getInstance(a).getUserNick());
		assertEquals(EMAIL, SharedPreferencesUtil.getUserEmail(a));
	}

	/** The login screen's 注册 opens the form; registering logs the new user in. */
	@Test
	public void registerFromTheLoginScreen() {
		LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
		login.findViewById(R.id.registerbutton).performClick();
		RegisterActivity a = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		String email = "reg" + System.nanoTime() + "@example.com";
		((EditText) a.findViewById(R.id.email_view)).setText(email);
		((EditText) a.findViewById(R.id.nickname_view)).setText("新同学");
		((EditText) a.findViewById(R.id.password_view)).setText("secret");
		((EditText) a.findViewById(R.id.checkpassword_view)).setText("secret");
		a.findViewById(R.id.register_button).performClick();
		waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功", shadowOf(done).getMessage().toString());
		assertEquals("新同学", SharedPreferencesUtil.getInstance(a).getUserNick());
		assertTrue(SharedPreferencesUtil.getInstance(a).getCookie().length() > 0);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the form to close", a::isFinishing);
	}
}
