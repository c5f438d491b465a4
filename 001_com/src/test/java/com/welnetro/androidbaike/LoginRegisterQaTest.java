package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.drainAsyncTasks;
import static com.welnetro.androidbaike.ReadingTestSupport.enc;
import static com.welnetro.androidbaike.ReadingTestSupport.newEmail;
import static com.welnetro.androidbaike.ReadingTestSupport.post;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.tool.CommonTool;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** Login and Register against the replacement server, and the refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterQaTest {
    static final String REGISTER_URL = "http://passport.wiki-portal.example/mobile/registerAndLogin.do";
    static final String LOGIN_URL = "http://passport.wiki-portal.example/mobile/login.do";

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /** An account made on the server, as another device would make it. */
    static void registerOnServer(String email, String nick, String password) throws Exception {
        JSONObject answer = new JSONObject(post(REGISTER_URL, "email=" + enc(email)
                + "&password=" + enc(password) + "&nick=" + enc(nick)
                + "&sourceId=107&id=qa-device&mobileType=android&ip=&sign=x"));
        assertEquals(answer.toString(), 1, answer.getInt("status"));
    }

    /** Fills and submits the Login screen. */
    static Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        assertFalse("the click returns before the server answers", login.isFinishing());
        drainAsyncTasks();
        return login;
    }

    /** Starts the Register screen with intent, fills it and submits it. */
    static Register register(Intent intent, String email, String nick, String password) {
        Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.reg_email_edittext)).setText(email);
        ((EditText) register.findViewById(R.id.reg_nick_edittext)).setText(nick);
        ((EditText) register.findViewById(R.id.reg_pass_edittext)).setText(password);
        register.findViewById(R.id.reg_button).performClick();
        assertFalse("the click returns before the server answers", register.isFinishing());
        drainAsyncTasks();
        return register;
    }

    /** The right password logs in, stores the user and closes the screen. */
    @Test
    public void loginStoresTheUserAndCloses() throws Exception {
        String email = newEmail();
        registerOnServer(email, "登录者", "secret1");

        Login login = login(email, "secret1");

        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals("登录者", CommonTool.getGlobal("User", "userNick", login));
        assertNotNull(CommonTool.getGlobal("User", "hduser", login));
        assertNotNull(CommonTool.getGlobal("User", "userId", login));
        assertNotNull(CommonTool.getGlobal("User", "userIden", login));
    }

    /** Reached by Login's link: a new account is registered and logged in. */
    @Test
    public void registerFromLoginsLinkLogsTheNewUserIn() {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        login.findViewById(R.id.reg_tip_textview).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(Register.class.getName(), toRegister.getComponent().getClassName());
        assertTrue(login.isFinishing());

        Register register = register(toRegister, newEmail(), "新用户", "pw12345");

        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertTrue(CommonTool.isLogin(register));
        assertEquals("新用户", CommonTool.getGlobal("User", "userNick", register));
    }

    /** A wrong password and an account that exists are refused with the server's message; nothing is stored. */
    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        String email = newEmail();
        registerOnServer(email, "甲", "right-pw");
        String refusal = new JSONObject(post(LOGIN_URL, "email=" + enc(email) + "&password="
                + CommonTool.getMD5Str("wrong-pw") + "&sourceId=107&id=x&mobileType=android")).getString("msg");

        Login login = login(email, "wrong-pw");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(CommonTool.isLogin(login));

        Register register = register(new Intent(), email, "乙", "other-pw");
        JSONObject again = new JSONObject(post(REGISTER_URL, "email=" + enc(email)
                + "&password=other-pw&nick=x&sourceId=107&id=x&mobileType=android&ip=&sign=x"));
        assertEquals(0, again.getInt("status"));
        assertEquals(again.getString("msg"), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertFalse(CommonTool.isLogin(register));
    }

    /** With no network both screens say so ("无网络连接"), not "网络连接错误". */
    @Test
    public void noNetworkSaysSo() {
        setNetwork(false);

        login("someone@example.com", "pw");
        assertEquals("无网络连接，请稍候再登录！", ShadowToast.getTextOfLatestToast());

        register(new Intent(), "someone@example.com", "某人", "pw");
        assertEquals("无网络连接，请稍候再登录！", ShadowToast.getTextOfLatestToast());
    }

    /** The page's ad bar, tapped before an ad is known, opens nothing. */
    @Test
    public void adBarWithoutAnAdOpensNothing() {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        login.findViewById(R.id.alvelin_layout).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
