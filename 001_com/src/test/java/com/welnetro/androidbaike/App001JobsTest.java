package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.classOf;
import static com.welnetro.androidbaike.ReadingTestSupport.drainAsyncTasks;
import static com.welnetro.androidbaike.ReadingTestSupport.idle;
import static com.welnetro.androidbaike.ReadingTestSupport.item;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static com.welnetro.androidbaike.ReadingTestSupport.startTab;
import static com.welnetro.androidbaike.ReadingTestSupport.tabIntent;
import static com.welnetro.androidbaike.ReadingTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.vallavex.market.model.ApkUpdateInfo;
import com.welnetro.androidbaike.tool.AppUpdateService;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The jobs of 001's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class App001JobsTest {
	private Application app;

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the update check and the download need an SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private TabWidget startTabWidget() {
		return Robolectric.buildActivity(TabWidget.class).setup().get();
	}

	/** The splash with its one-time tip hands over to TabWidget, whose radio bar switches the five tabs. */
	@Test
	public void splashTipThenFiveTabsSwitchedByTheRadioBar() {
		ActivityController<LoadImage> splash = Robolectric.buildActivity(LoadImage.class).setup();
		assertEquals("新版问答功能，给力上线！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(TabWidget.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// the tip shows once
		ShadowToast.reset();
		Robolectric.buildActivity(LoadImage.class).setup();
		assertNull(ShadowToast.getLatestToast());

		TabWidget tabs = Robolectric.buildActivity(TabWidget.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		List<String> tags = Arrays.asList("index_tab", "cat_tab", "artlist_tab", "commentlist_tab", "applist_tab");
		List<Class<?>> screens = Arrays.asList(IndexForImage.class, ArticleClassifyList.class, ArticleListNew.class,
				CommentThreadList.class, AppList.class);
		int[] radios = { R.id.rb_index, R.id.rb_category, R.id.rb_artlist_new, R.id.rb_commentlist, R.id.rb_app_recommend };
		assertEquals("index_tab", host.getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.rb_index)).isChecked());
		for (int i = tags.size() - 1; i >= 0; i--) {
			assertEquals(screens.get(i), classOf(tabIntent(tabs, tags.get(i))));
			((RadioButton) tabs.findViewById(radios[i])).setChecked(true);
			assertEquals(tags.get(i), host.getCurrentTabTag());
		}
	}

	/** The tab frame's options menu items reach their targets. */
	@Test
	public void optionsMenuItemsReachTheirTargets() {
		TabWidget tabs = startTabWidget();
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onPrepareOptionsMenu(menu);
		String[][] targets = { { "我的收藏", ArticleFavList.class.getName() }, { "登录", Login.class.getName() },
				{ "关于", About.class.getName() } };
		for (String[] target : targets) {
			tabs.onOptionsItemSelected(item(menu, target[0]));
			assertEquals(target[0], target[1], shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
		// the feedback screen belongs to the analytics SDK, whose stand-in opens nothing
		tabs.onOptionsItemSelected(item(menu, "反馈"));
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertFalse(tabs.isFinishing());
		tabs.onOptionsItemSelected(item(menu, "退出"));
		assertTrue(tabs.isFinishing());
	}

	/** The index tab shows the server's baike info; 刷新 reads it from the network, not the cache. */
	@Test
	public void indexTabShowsBaikeInfoAndRefreshReloadsFromTheServer() throws Exception {
		// a fresh cached copy that the server would not give: the tab starts from the cache
		String url = CommonTool.getIntefaceURL(0, "baike_id=107");
		File cached = FileTool.getCacheFilePathName(url, 0, app, 0, null);
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write("{\"value\":{\"creater\":{\"username\":\"旧主编\",\"image\":\"\"},\"secdomain\":\"old\",\"expert\":null}}"
					.getBytes(StandardCharsets.UTF_8));
		}
		TabWidget tabs = startTabWidget();
		IndexForImage index = ReadingTestSupport.<IndexForImage>startTab(tabs, "index_tab").get();
		TextView creator = index.findViewById(R.id.index_baike_creator_name);
		waitUntil("cached index", () -> creator.getText().length() > 0);
		assertEquals("主       编：旧主编", creator.getText().toString());

		RoboMenu menu = new RoboMenu(index);
		index.onCreateOptionsMenu(menu);
		index.onOptionsItemSelected(item(menu, "刷新"));
		ImageView creatorImage = index.findViewById(R.id.index_baike_creator_iv);
		waitUntil("index from the server", () -> creator.getText().toString().contains("李老师")
				&& creatorImage.getDrawable() != null);
		assertEquals("内容来自：english.vallavex.com",
				((TextView) index.findViewById(R.id.index_baike_creator_info)).getText().toString());
		// ten experts: nine shown, then 等
		assertEquals("行家：王芳 张伟 刘洋 陈静 杨帆 赵敏 黄磊 周杰 吴昊等",
				((TextView) index.findViewById(R.id.index_baike_expert_info)).getText().toString());

		// the tab's icon opens the category tab
		index.findViewById(R.id.index_baike_icon).performClick();
		assertEquals("cat_tab", tabs.getTabHost().getCurrentTabTag());
	}

	private AlertDialog waitForUpdateDialog(int shownBefore) {
		waitUntil("update dialog", () -> ShadowDialog.getShownDialogs().size() > shownBefore, 15000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A newer version on the server is offered; accepting downloads it to /temp/ and hands it to the installer. */
	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		int before = ShadowDialog.getShownDialogs().size();
		IndexForImage index = ReadingTestSupport.<IndexForImage>startTab(startTabWidget(), "index_tab").get();
		AlertDialog dialog = waitForUpdateDialog(before);
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("v1.1") && message.contains("修正了问答列表的显示。"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(service, ApkUpdateInfo.updateIntent);
		Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitUntil("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);

		File apk = new File(Environment.getExternalStorageDirectory(), "/temp/com.vallavex.hdlgdx.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		try (InputStream served = ReplacementServer.class.getResourceAsStream("apk/reader.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(AppUpdateService.NOTIFICATION_ID));
		assertFalse(index.isFinishing());
	}

	/** 以后再说 is stored and keeps the check quiet on a mobile network; the same version offers nothing. */
	@Test
	public void postponedOrCurrentVersionIsNotOffered() {
		int before = ShadowDialog.getShownDialogs().size();
		startTab(startTabWidget(), "index_tab");
		AlertDialog dialog = waitForUpdateDialog(before);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("v1.1"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(CommonTool.getGlobal("data", "update_app_time", app));
		assertEquals(ConnectivityManager.TYPE_MOBILE,
				((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType());

		int shown = ShadowDialog.getShownDialogs().size();
		startTab(startTabWidget(), "index_tab");
		drainAsyncTasks();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// not postponed, but the installed version is the server's
		CommonTool.removeGlobal("data", "update_app_time", app);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		startTab(startTabWidget(), "index_tab");
		drainAsyncTasks();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** Back on a tab asks 是否退出? and closes the app on 是. */
	@Test
	public void backOnATabAsksAndExitsOnYes() {
		TabWidget tabs = startTabWidget();
		IndexForImage index = ReadingTestSupport.<IndexForImage>startTab(tabs, "index_tab").get();
		drainAsyncTasks();
		int shown = ShadowDialog.getShownDialogs().size();
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(ask).getMessage().toString());
		assertFalse(index.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the tab finishes (on a device a tab's finish() finishes its parent TabWidget with it)
		assertTrue(index.isFinishing());
	}

	/**
	 * Error paths: without a network the index tab opens empty and quiet; a refusing server gives
	 * NETWORK_ERROR (网络连接错误…), which is not cached, and without a network NETWORK_NOT_CONNECT (无网络连接…).
	 */
	@Test
	public void refusedOrMissingNetworkGivesTheNetworkMessageNotACrash() {
		TabWidget tabs = startTabWidget();
		String refused = "http://www.vallavex.com:1/api.php?datatype=json&m=baike&a=get_baike_expert&baike_id=107";
		Object answer = FileTool.getUpdatedFileCache(refused, 1, 0, tabs, 0, 1);
		assertEquals("网络连接错误，请设置好网络后，通过菜单键进行刷新", CommonTool.dealNetworkError((String) answer));
		assertFalse(FileTool.checkFileCache(refused, 1, 0, tabs, 0, 1));

		setNetwork(false);
		assertEquals("无网络连接，请稍候重试",
				CommonTool.dealNetworkError((String) FileTool.getUpdatedFileCache(refused, 1, 0, tabs, 0, 1)));
		IndexForImage index = ReadingTestSupport.<IndexForImage>startTab(tabs, "index_tab").get();
		drainAsyncTasks();
		assertEquals("", ((TextView) index.findViewById(R.id.index_baike_creator_name)).getText().toString());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertFalse(index.isFinishing());
	}
}
