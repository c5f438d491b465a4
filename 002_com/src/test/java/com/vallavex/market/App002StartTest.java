package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start of the 002 app (README "Run the apps"): the manifest's launcher, Splash, with the
 * replacement server running; a screenshot of each screen reached goes to target/screenshots/.
 * Without a stored login the splash opens the bookshelf after 4 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class App002StartTest extends QandaSupport {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void launcherSplashOpensTheBookshelfAfterFourSeconds() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("the manifest has a launcher", launch);
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launch).setup();
		screenshot(splash.get().getWindow().getDecorView(), "Splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull("still the splash", shadowOf(app()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = started(MyBooksActivity.class);
		assertTrue(splash.get().isFinishing());

		ActivityController<MyBooksActivity> books = Robolectric.buildActivity(MyBooksActivity.class,
				next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		screenshot(books.get().getWindow().getDecorView(), "MyBooksActivity");
		// the server offers a newer client: its update dialog is the next screen reached
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		screenshot(update.getWindow().getDecorView(), "MyBooksActivity-update");
	}
}
