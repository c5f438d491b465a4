// Plain stand-in for cn.domob.android.ads.DomobAdView, the ad view of the Domob ad SDK, which the
// repository lacks. It loads and shows no ads; its style is a default AdStyle.
// It sits here, not in stubs/, because it returns the fragment class AdStyle of this module.
package cn.domob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.domob.android.ads.style.AdStyle;

public class DomobAdView extends RelativeLayout {

	private final AdStyle style = new AdStyle();

	public DomobAdView(Context context) {
		super(context);
	}

	public AdStyle getDataItem() {
		return style;
	}
}
