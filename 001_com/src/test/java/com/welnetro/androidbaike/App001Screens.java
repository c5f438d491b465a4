package com.welnetro.androidbaike;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests of 001's start need besides the app: tab children, waiting for background work. */
final class App001Screens {
	private App001Screens() {
	}

	/**
	 * Starts the activity that TabWidget's tab `tag` holds, with the tab's own content intent, as
	 * a child of tabWidget (getParent()): Robolectric's TabHost records the tabs but starts no child
	 * activities.
	 */
	static <T extends Activity> ActivityController<T> startTab(TabWidget tabWidget, String tag) {
		Intent content = shadowOf(shadowOf(tabWidget.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) classOf(content);
		ActivityController<T> child = Robolectric.buildActivity(type, content);
		shadowOf(child.get()).setParent(tabWidget);
		return child.setup();
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until cond holds (at most timeoutMs; background threads do real network work). */
	static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every AsyncTask queued on the default (serial) executor so far has finished and delivered. */
	static void drainAsyncTasks() {
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor("queued AsyncTasks", () -> marker.getStatus() == AsyncTask.Status.FINISHED, 20000);
	}
}
