package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.adapter.RecordAdapter;
import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.model.CommentReply;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The rules the Q&A, login and register jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class QandaRulesTest extends QandaSupport {

	/** My records come grouped per installed book, the group with the newest record first; the list opens what was tapped. */
	@Test
	public void myRecordsAreGroupedPerBookNewestGroupFirst() throws Exception {
		installBooks(5194, "小百科简介", 318, "家常菜谱");
		newUser();
		post("318", "0", "第一问");
		Thread.sleep(1100); // the server's times are in seconds
		post("5194", "0", "第二问");
		Thread.sleep(1100);
		post("318", "0", "第三问");

		CommentReplyListActivity a = start(CommentReplyListActivity.class, intent(CommentReplyListActivity.class));
		ListView list = a.findViewById(R.id.record_list);
		waitUntil("my questions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("家常菜谱", text(row(list, 0), R.id.parent_cat));
		assertEquals("第三问", text(row(list, 1), R.id.content));
		assertEquals("第一问", text(row(list, 2), R.id.content));
		assertEquals("小百科简介", text(row(list, 3), R.id.parent_cat));
		assertEquals("第二问", text(row(list, 4), R.id.content));

		// a click that reaches the list itself opens the book or the record of that row
		list.performItemClick(row(list, 3), 3, 3);
		Intent book = shadowOf(a).getNextStartedActivity();
		assertTrue(book.getBooleanExtra("isSingleProduct", false));
		assertEquals("getCommentDataById", book.getStringExtra("action"));
		assertEquals("5194", ((CommentReply) book.getSerializableExtra("comment")).getBaikeId());
		list.performItemClick(row(list, 4), 4, 4);
		Intent record = shadowOf(a).getNextStartedActivity();
		assertEquals("getReplyData", record.getStringExtra("action"));
		assertEquals("第二问", ((CommentReply) record.getSerializableExtra("comment")).getContent());
	}

	/** Each tab loads from the network once and then from its cache, until the refresh button asks again. */
	@Test
	public void eachTabIsCachedUntilRefreshed() throws Exception {
		installBooks(230, "中医养生");
		newUser();
		CommentReplyListActivity a = start(CommentReplyListActivity.class, intent(CommentReplyListActivity.class));
		TextView none = a.findViewById(R.id.list_no_record);
		waitUntil("no questions yet", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.text_no_record), none.getText().toString());
		a.getRightButton().performClick();
		waitUntil("the refresh", () -> "暂时没有新记录".equals(ShadowToast.getTextOfLatestToast()));

		post("230", "0", "问题一");
		post("230", "s230a", "回复一");
		String[] tabs = { "reply", "participate", "question" };
		int[] buttons = { R.id.replay_btn, R.id.participate_btn, R.id.question_btn };
		for (int i = 0; i < 3; i++) {
			assertEquals(tabs[i], "1", shown(a, buttons[i]));
		}
		post("230", "0", "问题二");
		post("230", "s230a", "回复二");
		for (int i = 0; i < 3; i++) {
			assertEquals(tabs[i] + " cached", "1", shown(a, buttons[i]));
			a.getRightButton().performClick();
			ListView list = a.findViewById(R.id.record_list);
			waitUntil(tabs[i] + " refreshed", () -> "2".equals(count(list)));
		}
	}

	/** One user's books are not another's on the same device; the flags work where world-writable files throw. */
	@Test
	public void eachUserSeesHisOwnBooks() throws Exception {
		app().getApplicationInfo().targetSdkVersion = 24;
		installBooks(230, "中医养生");
		BackMessageInfo first = newUser();
		post("230", "0", "问题一");
		assertEquals("1", participated());
		newUser();
		post("230", "0", "问题二");
		post("230", "0", "问题三");
		assertEquals("2", participated());
		LoginUtil.saveUserInfo(app(), first);
		assertEquals("1", participated());
	}

	/** A tab chosen while the first one still loads shows its own rows only. */
	@Test
	public void aTabChosenWhileLoadingShowsOnlyItsRows() throws Exception {
		installBooks(230, "中医养生");
		newUser();
		post("230", "0", "问题一");
		CommentReplyListActivity a = Robolectric.buildActivity(CommentReplyListActivity.class).create().get();
		((RadioButton) a.findViewById(R.id.participate_btn)).setChecked(true);
		ListView list = a.findViewById(R.id.record_list);
		waitUntil("my books", () -> {
			String shown = count(list);
			assertTrue(shown, "0".equals(shown) || "1".equals(shown));
			return "1".equals(shown);
		});
	}

	/** A recycled record row shows its own reply count, none when the record has none. */
	@Test
	public void aRecycledRowShowsItsOwnReplyCount() {
		CommentReply counted = new CommentReply();
		counted.setReplyNum("3");
		RecordAdapter records = new RecordAdapter(app(), Arrays.asList(counted, new CommentReply()));
		assertEquals("", text(records.getView(1, records.getView(0, null, null), null), R.id.replay_num));
	}

	/** Logged out, my questions and replies explain that they need a login; offline, refresh says so. */
	@Test
	public void loggedOutAndOffline() {
		installBooks(107, "常用英语口语");
		CommentReplyListActivity a = start(CommentReplyListActivity.class, intent(CommentReplyListActivity.class));
		TextView none = a.findViewById(R.id.list_no_record);
		waitUntil("the hint", () -> none.getVisibility() == View.VISIBLE);
		assertEquals("登录后才能查看个人提问记录", none.getText().toString());
		((RadioButton) a.findViewById(R.id.replay_btn)).setChecked(true);
		waitUntil("the reply hint", () -> "登录后才能查看个人回复记录".equals(none.getText().toString()));

		setOffline();
		a.getRightButton().performClick();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
	}

	/** The "more" footer appends the next page; on the last page the rows are shown and the footer goes. */
	@Test
	public void pagingToTheLastPage() throws Exception {
		for (int i = 1; i <= 25; i++) {
			post("612", "0", "天文问题" + i);
		}
		CommentReplyDetailActivity a = start(CommentReplyDetailActivity.class, bookQuestions("612", "天文知识"));
		ListView list = a.findViewById(R.id.question_answer_list);
		waitUntil("page 1", () -> list.getAdapter() != null);
		assertEquals(20 + 2, list.getCount()); // with the header and the footer
		assertEquals("共有25条记录", text(row(list, 0), R.id.record_count));
		View more = a.findViewById(R.id.loading_more_btn);
		assertEquals(View.VISIBLE, more.getVisibility());

		AtomicBoolean told = new AtomicBoolean(); // the list is told of the rows of the last page
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.set(true);
			}
		});
		more.performClick();
		waitUntil("page 2", told::get);
		assertEquals(25 + 2, list.getCount());
		Set<String> shown = new HashSet<String>();
		for (int i = 1; i <= 25; i++) {
			shown.add(text(row(list, i), R.id.content));
		}
		assertEquals(25, shown.size());
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	/** Logged in, a post goes out under the user's name at once; the text is checked first; 注销 logs out locally. */
	@Test
	public void postingLoggedIn() throws Exception {
		String nick = newUser().getUserNick();
		CommentReplyDetailActivity a = start(CommentReplyDetailActivity.class, bookQuestions("421", "日语入门"));
		ListView list = a.findViewById(R.id.question_answer_list);
		waitUntil("the questions", () -> loading(a).getVisibility() == View.GONE);
		EditText content = a.findViewById(R.id.comment_content);
		View send = a.findViewById(R.id.send_btn);
		send.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText(new String(new char[141]).replace('\0', '问'));
		send.performClick();
		assertEquals("内容不能超过140个字符", ShadowToast.getTextOfLatestToast());

		content.setText("「こんにちは」怎么读？");
		send.performClick();
		waitUntil("the post", () -> "评论发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(nick, text(row(list, 1), R.id.user_nick));
		assertEquals("「こんにちは」怎么读？", text(row(list, 1), R.id.content));
		assertEquals("", content.getText().toString());
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("CommentReplyDetailActivity")) {
			assertFalse("cookie logged", log.msg.contains(SharedPreferencesUtil.getInstance(a).getCookie()));
		}
		CommentReplyDetailActivity again = start(CommentReplyDetailActivity.class, bookQuestions("421", "日语入门"));
		ListView stored = again.findViewById(R.id.question_answer_list);
		waitUntil("the stored post", () -> stored.getAdapter() != null);
		assertEquals(nick, text(row(stored, 1), R.id.user_nick));

		assertEquals("注销", a.getRightButton().getText().toString());
		a.getRightButton().performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", a.getRightButton().getText().toString());
		assertEquals("", SharedPreferencesUtil.getInstance(a).getCookie());
	}

	/** Logged out, a post first asks: 匿名留言 posts as "Android手机用户", 登录 opens the login; a refused post says so. */
	@Test
	public void postingLoggedOut() {
		CommentReplyDetailActivity a = start(CommentReplyDetailActivity.class, bookQuestions("5194", "小百科简介"));
		ListView list = a.findViewById(R.id.question_answer_list);
		waitUntil("the questions", () -> loading(a).getVisibility() == View.GONE);
		((EditText) a.findViewById(R.id.comment_content)).setText("匿名的问题");
		a.findViewById(R.id.send_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录成功后会显示您的昵称,是否登录", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the dialog to close", () -> !ask.isShowing());
		Intent login = started(LoginActivity.class);
		assertEquals(2, login.getIntExtra("jumppage", 0));
		a.getRightButton().performClick(); // 登录 in the title bar
		started(LoginActivity.class);

		a.findViewById(R.id.send_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the post", () -> "评论发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Android手机用户", text(row(list, 1), R.id.user_nick));

		CommentReplyDetailActivity gone = start(CommentReplyDetailActivity.class, bookQuestions("99999", "没有这本书"));
		waitUntil("the empty list", () -> loading(gone).getVisibility() == View.GONE);
		((EditText) gone.findViewById(R.id.comment_content)).setText("有人吗？");
		gone.findViewById(R.id.send_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the refusal", () -> "评论发送失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Login checks its fields before sending; a refusal shows the server's message; a network failure only its toast. */
	@Test
	public void loginChecksRefusalAndNetworkFailure() throws Exception {
		LoginActivity a = start(LoginActivity.class, intent(LoginActivity.class));
		EditText email = a.findViewById(R.id.email_view), password = a.findViewById(R.id.password_view);
		View login = a.findViewById(R.id.loginbutton);
		login.performClick();
		email.setText("not-an-email");
		password.setText(PASSWORD);
		login.performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(dialog("登录中，请稍后"));

		email.setText(EMAIL);
		password.setText("wrong");
		login.performClick();
		waitUntil("the refusal", () -> dialog("错误信息！") != null);
		assertEquals("密码错误", shadowOf((AlertDialog) dialog("错误信息！")).getMessage().toString());
		dialog("错误信息！").dismiss();

		// a failure on the way (here: a proxy that refuses) ends with the toast, no second, empty dialog
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "1");
		try {
			login.performClick();
			waitUntil("the failure", () -> "网络不稳定请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			Thread.sleep(300); // time enough for a second message
			waitUntil("a moment", () -> true);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertNull(dialog("错误信息！"));
		assertNull(dialog("登录中，请稍后"));
		assertFalse(a.isFinishing());
	}

	/** Register checks its fields before sending; a refusal shows the server's message. */
	@Test
	public void registerChecksAndRefusal() {
		RegisterActivity a = start(RegisterActivity.class, intent(RegisterActivity.class));
		((EditText) a.findViewById(R.id.email_view)).setText(EMAIL);
		((EditText) a.findViewById(R.id.nickname_view)).setText("又一个");
		((EditText) a.findViewById(R.id.password_view)).setText("secret");
		((EditText) a.findViewById(R.id.checkpassword_view)).setText("secreT");
		a.findViewById(R.id.register_button).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.GONE, a.getTitleProgressBar().getVisibility());

		((EditText) a.findViewById(R.id.checkpassword_view)).setText("secret");
		a.findViewById(R.id.register_button).performClick();
		waitUntil("the refusal", () -> dialog("错误信息！") != null);
		assertEquals("该邮箱已被注册", shadowOf((AlertDialog) dialog("错误信息！")).getMessage().toString());
		assertEquals("", SharedPreferencesUtil.getInstance(a).getCookie());
	}

	/** Switches to a tab and returns the number it shows: rows of my questions/replies, or my questions in a book. */
	private static String shown(CommentReplyListActivity a, int tab) {
		((RadioButton) a.findViewById(tab)).setChecked(true);
		ListView list = a.findViewById(R.id.record_list);
		waitUntil("the tab", () -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return count(list);
	}

	private static String participated() {
		CommentReplyListActivity a = start(CommentReplyListActivity.class, intent(CommentReplyListActivity.class));
		waitUntil("my questions", () -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return shown(a, R.id.participate_btn);
	}

	private static String count(ListView list) {
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return "0";
		}
		if (list.getAdapter().getItem(0) instanceof CommentReply) { // participate tab: my questions in the book
			return ((CommentReply) list.getAdapter().getItem(0)).getCommentNum();
		}
		return String.valueOf(list.getAdapter().getCount() - 1);
	}
}
