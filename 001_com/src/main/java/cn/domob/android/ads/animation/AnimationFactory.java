/*
 * Chooses and builds the animation used when an ad view changes. pickRandomType draws a random odd
 * code, limited to the ad view's allowed list when that list is not empty. createAnimation turns a
 * code into a configured Animation: a turn about the vertical axis, a fade, a scale from the
 * centre or a horizontal slide. Codes other than 1 to 5 and 7 give null.
 */
package cn.domob.android.ads.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.domob.android.ads.DomobAdView;

import java.util.ArrayList;
import java.util.Random;

public final class AnimationFactory {
	
	public static int pickRandomType(DomobAdView adView) {
		int type = 0;
		
		Random rand = new Random();
		// rand.nextInt(5) is 0 to 4, so shifting left and adding one yields only 1, 3, 5, 7 or 9;
		// for example a draw of 3 becomes 7.
		type = (rand.nextInt(5) << 1) + 1;
		ArrayList<Integer> allowedTypes = adView.getDataItem().getAllowedTypes();
		
		// keep drawing odd types until one of the allowed ones comes up
		while (allowedTypes.size() > 0 && !allowedTypes.contains(type)) {
			type = (rand.nextInt(5) << 1) + 1;
		}
		
		// Code 9 has no case in createAnimation, so it is replaced by the slide; with an empty
		// allowed list a draw of 9 therefore returns 7.
		if (type == 9) {
			type = 7;
		}
		
		return type;
	}
	
	public static Animation createAnimation(int type, DomobAdView adView) {
		Animation animation = null;
		
		float centerX = 0;
		float centerY = 0;
		
		switch (type) {
		// Turns from edge-on (90 degrees) to flat while slowing down; the pivot is the view's
		// centre, for example 160, 25 for a 320 by 50 view.
		case 2:
			centerX = adView.getWidth() / 2.0f;
			centerY = adView.getHeight() / 2.0f;
			animation = new Rotate3dAnimation(90f, 0f, centerX, centerY, 0.0f, false);
			animation.setDuration(500l);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		// Turns from flat to edge-on (0 to -90 degrees) while speeding up, and fill-after holds
		// the last, edge-on frame once it ends.
		case 1:
			centerX = adView.getWidth() / 2.0f;
			centerY = adView.getHeight() / 2.0f;
			animation = new Rotate3dAnimation(0.0f, -90f, centerX, centerY, 0.0f, true);
			animation.setDuration(500l);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			break;
		case 3:
			animation = new AlphaAnimation(1.0f, 0.2f);
			animation.setDuration(1000l);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		case 4:
			animation = new AlphaAnimation(0.3f, 1.0f);
			animation.setDuration(1600l);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		case 5:
			// Grows from nothing to full size about the view's own centre, and does not hold the
			// last frame.
			animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000l);
			animation.setFillAfter(false);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		case 7:
			// One draw in three starts a full view width to the left; the rest start a width to
			// the right, and both end in place.
			if (new Random().nextInt(3) == 0) {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			}
			else {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			}
			animation.setDuration(1500l);
			animation.setFillAfter(false);
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		}
		
		return animation;
	}
}
