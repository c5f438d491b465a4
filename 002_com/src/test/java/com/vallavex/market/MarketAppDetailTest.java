package com.vallavex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivan.market.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another app's detail (AppDetailActivity), its apk downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketAppDetailTest extends QandaSupport {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The detail as the recommendation gallery opens it, once its data has come. */
	private ActivityController<AppDetailActivity> open(String name, String url) {
		Intent intent = new Intent(app(), AppDetailActivity.class).putExtra("app_name", name).putExtra("app_url", url);
		ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
		TextView title = (TextView) controller.get().findViewById(R.id.tv_appName);
		waitUntil("detail loaded", () -> title.getText().length() > 0);
		return controller;
	}

	/** Taps install twice (confirm, then download) and waits for the installer or the retry image. */
	private static void download(ImageView install) {
		install.performClick();
		assertTrue(shows(install, R.drawable.install_phase1));
		install.performClick();
		assertTrue(shows(install, R.drawable.install_phase2));
	}

	private Intent installer() {
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		return intent;
	}

	@Test
	public void installDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		ActivityController<AppDetailActivity> controller = open("单词卡片", BK + "app/9001.json");
		AppDetailActivity detail = controller.get();
		assertEquals("单词卡片", detail.getTitleTextView().getText().toString());
		assertEquals(View.INVISIBLE, detail.getLeftButton().getVisibility());
		assertEquals("我的百科", detail.getRightButton().getText().toString());
		assertEquals("2011-10-20", ((TextView) detail.findViewById(R.id.tv_publish_date)).getText().toString());
		assertEquals("每天背十个单词。", ((TextView) detail.findViewById(R.id.tv_baike_intro)).getText().toString());

		ImageView install = (ImageView) detail.findViewById(R.id.iv_install);
		assertTrue(shows(install, R.drawable.subscribe_phase1));
		download(install);
		assertEquals(app().getString(R.string.text_prompt_intsll_app), ShadowToast.getTextOfLatestToast());
		File apk = new File(installer().getData().getPath());
		assertArrayEquals(serverFile("apk/wordcards.apk"), Files.readAllBytes(apk.toPath()));

		// the installer installed it: back on the detail, installed, and the apk is gone
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.wordcards";
		shadowOf(app().getPackageManager()).installPackage(installed);
		controller.pause().resume();
		assertTrue(shows(install, R.drawable.install_phase3));
		assertFalse(apk.exists());

		detail.getRightButton().performClick();
		Intent shelf = started(MyBooksActivity.class);
		assertTrue((shelf.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aFailedDownloadLetsTheUserRetry() throws Exception {
		try (TestServer server = new TestServer()) {
			server.failsOnce("/app.apk", "application/vnd.android.package-archive",
					serverFile("apk/stepcounter.apk"));
			server.json("/app.json", "{\"app_id\":\"9100\",\"app_name\":\"测试应用\",\"package_name\":\"com.example.test\","
					+ "\"img\":\"" + BK + "img/banner.png\",\"app_desc\":\"一个应用\",\"date\":\"2011-12-01\","
					+ "\"dengji\":3.5,\"free\":1,\"apk_url\":\"" + server.url("/app.apk") + "\"}");
			AppDetailActivity detail = open("测试应用", server.url("/app.json")).get();
			ImageView install = (ImageView) detail.findViewById(R.id.iv_install);
			download(install);
			// the download fails: back to the download image, no installer
			assertTrue(waitFor(() -> shows(install, R.drawable.install_phase1)));
			assertNull(shadowOf(app()).getNextStartedActivity());

			install.performClick();
			assertTrue(shows(install, R.drawable.install_phase2));
			File apk = new File(installer().getData().getPath());
			assertArrayEquals(serverFile("apk/stepcounter.apk"), Files.readAllBytes(apk.toPath()));
		}
	}
}
