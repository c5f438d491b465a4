// Plain stand-in for com.alvelin.AlveLinListener of the AlveLin (AdsMOGO) ad SDK, which the
// repository lacks: the ad click callback type.
package com.alvelin;

public interface AlveLinListener {
	void onClickAd();
}
