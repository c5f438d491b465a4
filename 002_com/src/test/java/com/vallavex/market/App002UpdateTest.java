package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.vallavex.market.model.ApkUpdateInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The client update, from the bookshelf's check to the installer. */
@RunWith(RobolectricTestRunner.class)
public class App002UpdateTest extends QandaSupport {

	/** the notification id of BaikemarketUpdateService */
	private static final int NOTIFICATION = 20121221;

	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Intent service = acceptUpdate();

		Robolectric.buildService(BaikemarketUpdateService.class, service).create().startCommand(0, 1);
		Notification progress = notifications.getNotification(NOTIFICATION);
		assertEquals("开始下载", progress.tickerText.toString());
		assertEquals(android.R.drawable.stat_sys_download, progress.icon);
		assertEquals("小百科", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		waitUntil("installer started", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "download"), "baikereader.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(served(ApkUpdateInfo.downloadURL), apk.length());
		assertNull("progress notification removed", notifications.getNotification(NOTIFICATION));
	}

	@Test
	public void failedDownloadShowsDownloadFailed() throws Exception {
		Intent service = acceptUpdate();
		// the apk is gone from the server
		ApkUpdateInfo.downloadURL = ApkUpdateInfo.downloadURL.replace("market.apk", "no-such-market.apk");

		Robolectric.buildService(BaikemarketUpdateService.class, service).create().startCommand(0, 1);
		waitUntil("failure notified", () -> notifications.getNotification(NOTIFICATION) != null
				&& notifications.getNotification(NOTIFICATION).icon == android.R.drawable.stat_notify_error);
		Notification failed = notifications.getNotification(NOTIFICATION);
		assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull("no installer", shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void upToDateClientDeletesTheStaleApk() throws Exception {
		// this client is already at the server's version
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		File stale = new File(new File(Environment.getExternalStorageDirectory(), "download"), "baikereader.apk");
		stale.getParentFile().mkdirs();
		assertTrue(stale.createNewFile());

		Robolectric.buildActivity(MyBooksActivity.class).setup();
		waitUntil("stale apk deleted", () -> !stale.exists());
		assertNull("no update dialog", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backBeforeTheAnswerShowsNoUpdateDialog() {
		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).create().get();
		books.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("the answer", () -> ApkUpdateInfo.serverVersionCode > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The bookshelf finds the newer version; "立即更新" is pressed. Returns the service intent. */
	private Intent acceptUpdate() throws Exception {
		Robolectric.buildActivity(MyBooksActivity.class).setup();
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本(v1.1),建议立即更新.\n更新内容:\n新增搜索功能。", shadowOf(dialog).getMessage().toString());
		assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(app()).getNextStartedService();
		assertNotNull(service);
		assertEquals(BaikemarketUpdateService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	private static long served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes().length;
		}
	}
}
