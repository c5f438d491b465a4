package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selvivan.market.R;
import com.vallavex.market.model.BackMessageInfo;
import com.vallavex.market.util.LoginUtil;
import com.vallavex.market.util.ReadPhoneStateUtil;
import com.vallavex.market.util.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

/** 002-app.md A.1 with a stored login: Splash logs in again at the passport, then opens the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class App002SplashLoginTest {

	private Application app;

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	/** A server this class's sandbox started is stopped, so tests in other sandboxes can start (and stop) theirs. */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.start().stop();
	}

	@Before
	public void freshProcess() throws Exception {
		App002Tests.resetAppStatics();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void storedLoginIsRenewedThenTheBookshelfOpens() throws Exception {
		// a login as LoginActivity makes it, stored as it stores it
		String answer = LoginUtil.login(app.getString(R.string.url_baike_Login_login), "test@example.com",
				"test123", ReadPhoneStateUtil.getInstance(app).getIMEI());
		BackMessageInfo user = new BackMessageInfo();
		assertTrue(answer, LoginUtil.manageJosn(answer, user));
		LoginUtil.saveUserInfo(app, user);
		String cookie = SharedPreferencesUtil.getInstance(app).getCookie();

		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		Intent next = waitForNextActivity();
		assertEquals(MyBooksActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		assertTrue(prefs.getCookie().length() > 0);
		assertNotEquals("the passport's new cookie is stored", cookie, prefs.getCookie());
		assertEquals("e1001", prefs.getUserIden());
		assertEquals("测试用户", prefs.getUserNick());
	}

	@Test
	public void refusedAutoLoginClearsTheStoredCookie() throws Exception {
		SharedPreferencesUtil.getInstance(app).putCookie("0123456789abcdef-expired");

		Robolectric.buildActivity(Splash.class).setup();
		Intent next = waitForNextActivity();
		assertEquals(MyBooksActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", SharedPreferencesUtil.getInstance(app).getCookie());
	}

	private Intent waitForNextActivity() throws InterruptedException {
		assertTrue("the splash moves on", App002Tests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		return shadowOf(app).getNextStartedActivity();
	}
}
