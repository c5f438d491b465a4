// Plain stand-in for com.alvelin.AlveLinLayout, the ad bar view of the AlveLin (AdsMOGO) ad SDK,
// which the repository lacks. It is an empty FrameLayout: it fetches, rotates and shows no ads.
package com.alvelin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

public class AlveLinLayout extends FrameLayout {

	public Handler handler = new Handler(Looper.getMainLooper());
	public WeakReference<Activity> activityReference;
	public AlveLinManager alveLinManager;
	public ScheduledExecutorService scheduler;
	public AlveLinListener alveLinListener;
	public Ration activeRation;
	public Extra extra = new Extra();

	/** Inflated from the apps' layouts. */
	public AlveLinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activityReference = new WeakReference<Activity>(
				context instanceof Activity ? (Activity) context : null);
	}

	public void setMaxHeight(int maxHeight) {
	}

	public void pushSubView(View view, int unused) {
		removeAllViews();
		addView(view);
	}

	public void rollover() {
	}

	public void rotateThreadedNow() {
	}

	public void rotateThreadedDelayed() {
	}

	public void countExClick(int type, String id, int a, int b, int c) {
	}

	/** Downloads nothing. */
	public void downloadAPK(int type, String id, String link, String title) {
	}

	public void closeDialog() {
	}
}
