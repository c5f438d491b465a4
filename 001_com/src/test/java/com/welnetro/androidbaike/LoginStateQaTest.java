package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.app;
import static com.welnetro.androidbaike.ReadingTestSupport.findItem;
import static com.welnetro.androidbaike.ReadingTestSupport.newEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import com.welnetro.androidbaike.tool.CommonTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** Auto-login when the Q&A tab opens with a stored user, and logout from the tab menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateQaTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /** Logs a fresh account in through the Login screen. */
    static void loggedIn(String nick) throws Exception {
        String email = newEmail();
        LoginRegisterQaTest.registerOnServer(email, nick, "pw-" + nick);
        Login login = LoginRegisterQaTest.login(email, "pw-" + nick);
        assertTrue(login.isFinishing());
    }

    /** Opening the Q&A tab with a stored user logs in again: the stored user is refreshed from the server. */
    @Test
    public void qaTabAutoLogsInTheStoredUser() throws Exception {
        loggedIn("自动");
        CommonTool.setGlobal("User", "userNick", "旧昵称", app());

        CommentThreadList tab = Robolectric.buildActivity(CommentThreadList.class, new Intent()).setup().get();

        assertEquals("自动", CommonTool.getGlobal("User", "userNick", tab));
        assertTrue(CommonTool.isLogin(tab));
    }

    /** The tab menu offers "注销" when logged in; it logs out through the server and turns back to "登录". */
    @Test
    public void tabMenuLogsOut() throws Exception {
        loggedIn("注销者");
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class, new Intent()).setup().get();
        assertTrue(CommonTool.isLogin(tabs));
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onCreateOptionsMenu(menu);
        assertNull(findItem(menu, "登录"));
        MenuItem logout = findItem(menu, "注销");
        assertNotNull(logout);

        tabs.onOptionsItemSelected(logout);

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", logout.getTitle().toString());
        assertFalse(CommonTool.isLogin(tabs));
        assertNull(CommonTool.getGlobal("User", "userId", tabs));
        tabs.onPrepareOptionsMenu(menu);
        assertNotNull(findItem(menu, "登录"));
    }
}
