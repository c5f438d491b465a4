package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.vallavex.hdlgdx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

/** The market button of the tab screens (here the Q&A tab's). */
@RunWith(RobolectricTestRunner.class)
public class MarketButtonQaTest {
    static final String MARKET_PACKAGE = "com.selvivan.market";

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    static CommentThreadList tab() {
        return Robolectric.buildActivity(CommentThreadList.class, new Intent()).setup().get();
    }

    /** Without the market installed, the button offers the bundled package and hands it to the installer. */
    @Test
    public void withoutTheMarketItOffersTheBundledPackage() {
        CommentThreadList tab = tab();
        tab.findViewById(R.id.button_baikemarket).performClick();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("确认安装吗"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        File apk = new File(tab.getFilesDir(), "xiaobaike.apk");
        Intent install = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        PackageInfo bundled = tab.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertNotNull("not a package: " + apk, bundled);
        assertEquals(MARKET_PACKAGE, bundled.packageName);
    }

    /** With the market installed (the bundled package), the button starts its Splash and drops the leftover copy. */
    @Test
    public void withTheMarketInstalledItStartsItsSplash() throws Exception {
        CommentThreadList tab = tab();
        File leftover = new File(tab.getFilesDir(), "xiaobaike.apk");
        try (InputStream in = tab.getAssets().open("xiaobaike.apk"); OutputStream out = new FileOutputStream(leftover)) {
            in.transferTo(out);
        }
        PackageInfo market = tab.getPackageManager().getPackageArchiveInfo(leftover.getPath(), 0);
        shadowOf(tab.getPackageManager()).installPackage(market);

        tab.findViewById(R.id.button_baikemarket).performClick();

        Intent start = shadowOf(tab).getNextStartedActivity();
        assertEquals(MARKET_PACKAGE, start.getComponent().getPackageName());
        assertEquals("com.vallavex.market.Splash", start.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, start.getAction());
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(leftover.exists());
    }
}
