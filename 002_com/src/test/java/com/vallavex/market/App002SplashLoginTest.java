package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallavex.market.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start with a stored login: Splash logs in again at the passport, then opens the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class App002SplashLoginTest extends QandaSupport {

	@Test
	public void storedLoginIsRenewedThenTheBookshelfOpens() throws Exception {
		// a login as LoginActivity makes it, stored as it stores it
		logIn(EMAIL, PASSWORD, null);
		String cookie = SharedPreferencesUtil.getInstance(app()).getCookie();

		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		waitForTheBookshelf();
		assertTrue(splash.get().isFinishing());
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app());
		assertTrue(prefs.getCookie().length() > 0);
		assertNotEquals("the passport's new cookie is stored", cookie, prefs.getCookie());
		assertEquals("e1001", prefs.getUserIden());
		assertEquals("测试用户", prefs.getUserNick());
	}

	@Test
	public void refusedAutoLoginClearsTheStoredCookie() throws Exception {
		SharedPreferencesUtil.getInstance(app()).putCookie("0123456789abcdef-expired");

		Robolectric.buildActivity(Splash.class).setup();
		waitForTheBookshelf();
		assertEquals("", SharedPreferencesUtil.getInstance(app()).getCookie());
	}

	/** The splash moves on to the bookshelf. */
	private static void waitForTheBookshelf() {
		waitUntil("the splash moves on", () -> shadowOf(app()).peekNextStartedActivity() != null);
		started(MyBooksActivity.class);
	}
}
