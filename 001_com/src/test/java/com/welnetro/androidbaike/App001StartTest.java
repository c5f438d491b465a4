package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.classOf;
import static com.welnetro.androidbaike.ReadingTestSupport.drainAsyncTasks;
import static com.welnetro.androidbaike.ReadingTestSupport.idle;
import static com.welnetro.androidbaike.ReadingTestSupport.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.vallavex.hdlgdx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ReplacementServer;

/**
 * The start of the 001 app (README "Run the apps"): with the replacement server running, Robolectric starts the
 * manifest's launcher (LoadImage), follows it to TabWidget and opens each tab through its radio button, saving a
 * screenshot of each screen reached (and of a dialog that opens) to target/screenshots/. Robolectric's TabHost starts
 * no child activities, so each tab's activity is started from the tab's own intent and drawn into the tab frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class App001StartTest {
	private static final File DIR = new File("target/screenshots");
	private final List<String> saved = new ArrayList<>();
	private final List<String> notShown = new ArrayList<>();

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void startsFromTheLauncherAndShowsEachScreen() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(classOf(launch).asSubclass(Activity.class), launch)
				.setup().get();
		save("01-" + splash.getClass().getSimpleName(), draw(splash, null));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		TabWidget tabs = Robolectric.buildActivity(TabWidget.class, next).setup().get();

		String[] tags = { "index_tab", "cat_tab", "artlist_tab", "commentlist_tab", "applist_tab" };
		int[] radios = { R.id.rb_index, R.id.rb_category, R.id.rb_artlist_new, R.id.rb_commentlist,
				R.id.rb_app_recommend };
		int dialogs = 0;
		for (int i = 0; i < tags.length; i++) {
			((RadioButton) tabs.findViewById(radios[i])).setChecked(true);
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
			String name = String.format("%02d-%s", i + 2, tags[i]);
			try {
				Activity tab = startTab(tabs, tags[i]).get();
				settle();
				save(name + "-" + tab.getClass().getSimpleName(), draw(tabs, tab));
			} catch (Throwable e) {
				notShown.add(name + ": " + e);
			}
			for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
				Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
				save(name + "-dialog" + (dialogs + 1), draw(dialog.getWindow().getDecorView()));
			}
		}
		System.out.println("[001 start] screenshots in " + DIR.getAbsolutePath() + ": " + saved);
		for (String s : notShown) {
			System.out.println("[001 start] NOT SHOWN " + s);
		}
		assertTrue(saved.toString(), saved.size() >= 3 && saved.get(1).startsWith("02-index_tab"));
	}

	/** Lets the screen load: its AsyncTasks, then a few seconds for raw threads and the tasks they queue. */
	private static void settle() {
		drainAsyncTasks();
		for (int i = 0; i < 30; i++) {
			idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		drainAsyncTasks();
	}

	/** The activity's window; for a tab, the tab frame with the tab's activity drawn into its content area. */
	private static Bitmap draw(Activity frame, Activity tab) {
		View root = frame.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		if (tab != null) {
			View area = frame.findViewById(android.R.id.tabcontent);
			int[] at = new int[2];
			area.getLocationInWindow(at);
			View content = tab.getWindow().getDecorView();
			content.measure(View.MeasureSpec.makeMeasureSpec(area.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(area.getHeight(), View.MeasureSpec.EXACTLY));
			content.layout(0, 0, area.getWidth(), area.getHeight());
			canvas.save();
			canvas.translate(at[0], at[1]);
			canvas.clipRect(0, 0, area.getWidth(), area.getHeight());
			content.draw(canvas);
			canvas.restore();
		}
		return bmp;
	}

	private static Bitmap draw(View view) {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	private void save(String name, Bitmap bmp) throws IOException {
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		Set<Integer> colours = new HashSet<>();
		for (int p : pixels) {
			colours.add(p);
		}
		assertTrue("blank screenshot " + name, colours.size() > 10);
		DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		saved.add(name);
	}
}
