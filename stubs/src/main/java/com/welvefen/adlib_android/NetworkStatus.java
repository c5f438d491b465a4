// Plain stand-in for com.welvefen.adlib_android.NetworkStatus of the Welvefen adlib ad SDK, which
// the repository lacks. It does not know the network state and answers "not available".
package com.welvefen.adlib_android;

public class NetworkStatus {

	public static boolean isAvailable() {
		return false;
	}
}
