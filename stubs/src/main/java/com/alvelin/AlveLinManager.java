// Plain stand-in for com.alvelin.AlveLinManager of the AlveLin (AdsMOGO) ad SDK, which the
// repository lacks. It holds no ads: getExchange finds none.
package com.alvelin;

import com.alvelin.obj.Exchange;

public class AlveLinManager {

	public static int pngSize;

	public static void clear() {
	}

	public Exchange getExchange(String nid) {
		return null;
	}

	public void resetRollover() {
	}
}
