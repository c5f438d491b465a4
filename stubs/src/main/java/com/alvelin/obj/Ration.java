// Plain stand-in for com.alvelin.obj.Ration (an ad network slot) of the AlveLin (AdsMOGO) ad SDK,
// which the repository lacks.
package com.alvelin.obj;

public class Ration {
	public String nid;
	public int type;
}
