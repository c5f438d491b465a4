// Plain stand-in for com.alvelin.obj.Extra (the ad bar colours) of the AlveLin (AdsMOGO) ad SDK,
// which the repository lacks.
package com.alvelin.obj;

public class Extra {
	public int bgRed, bgGreen, bgBlue, fgRed, fgGreen, fgBlue;
}
