// Plain stand-in for com.welvefen.adlib_android.AdMeta$0, the Welvefen adlib ad SDK's thread that
// fetches one ad for an AdMeta; the repository lacks it. It fetches nothing.
package com.welvefen.adlib_android;

public final class AdMeta$0 extends Thread {

	/** owner: the AdMeta (in 001_com, which this module cannot name). */
	public AdMeta$0(Object owner) {
	}
}
