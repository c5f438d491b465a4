// Plain stand-in for com.alvelin.obj.Exchange (one "exchange" ad) of the AlveLin (AdsMOGO) ad SDK,
// which the repository lacks.
package com.alvelin.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

public class Exchange {
	public int type;
	public Drawable image;
	public String adText;
	public String link;
	public int linkType;
	public int launchType;
	public String cid;
	public String appName;
	public Drawable appIcon;
	public String appDes;
	public List<String> imageUrlList;
}
