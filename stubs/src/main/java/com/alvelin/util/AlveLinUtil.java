// Plain stand-in for com.alvelin.util.AlveLinUtil of the AlveLin (AdsMOGO) ad SDK, which the
// repository lacks: screen density arithmetic.
package com.alvelin.util;

import android.app.Activity;

public class AlveLinUtil {

	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static double convertToScreenPixels(int dp, double density) {
		return dp * density;
	}
}
