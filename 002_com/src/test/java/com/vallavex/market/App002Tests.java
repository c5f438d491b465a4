package com.vallavex.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.vallavex.market.model.ApkUpdateInfo;
import com.vallavex.market.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** What the 002 app tests share: statics of the app reset per test, waiting, screenshots. */
final class App002Tests {

	private App002Tests() {
	}

	/**
	 * The app keeps state in statics, which outlive the application of one test in Robolectric's
	 * class loader: start each test from the state of a new process.
	 */
	static void resetAppStatics() throws Exception {
		Field instance = SharedPreferencesUtil.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MyBooksActivity.mIsEditMode = false;
		ApkUpdateInfo.localVersionCode = 0;
		ApkUpdateInfo.serverVersionCode = 0;
		ApkUpdateInfo.localVersionName = null;
		ApkUpdateInfo.serverVersionName = null;
		ApkUpdateInfo.updateContent = null;
		ApkUpdateInfo.downloadURL = null;
		ApkUpdateInfo.downloadDir = null;
		ApkUpdateInfo.packageName = null;
		ApkUpdateInfo.appName = null;
	}

	/** Runs the main looper until condition holds (worker threads talk to the server); at most 10 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Draws root into target/screenshots/name.png; fails on a blank picture. */
	static File screenshot(View root, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		Set<Integer> colours = new HashSet<Integer>();
		for (int p : pixels) {
			colours.add(p);
		}
		assertTrue("blank screenshot " + out, colours.size() > 10);
		return out;
	}
}
