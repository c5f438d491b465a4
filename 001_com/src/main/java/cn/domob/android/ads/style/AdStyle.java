/*
 * Holds an ad's colours and the animation codes it may use. Each colour setter also records that
 * it was called, so callers can tell a default colour from a chosen one.
 */
package cn.domob.android.ads.style;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * 广告的视觉样式，包括前景色、背景色以及可用的动画效果类型
 *
 */
public final class AdStyle {

	private long backgroundColor = Color.BLACK;

	private long foregroundColor = Color.WHITE;

	private boolean backgroundColorSet = false;

	private boolean foregroundColorSet = false;

	private ArrayList<Integer> allowedTypes = new ArrayList<Integer>();

	/**
	 * 取得广告窗的前景颜色
	 * @return 前景色的ARGB值
	 */
	public final long getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * 设定前景颜色，Alpha分量固定为不透明，用户不指定这个值时采用白色作为缺省值
	 * @param rgb 前景色的RGB值
	 */
	public final void setForegroundColor(int rgb) {
		// Alpha is forced to full: 0x336699 becomes 0xff336699, a negative int that widens to a
		// sign-extended long, and casting it back to int restores the ARGB value.
		foregroundColor = rgb | 0xff000000;
		foregroundColorSet = true;
	}

	/**
	 * 设定广告窗可显示的效果类型，只接受类型 1、3、5、7。
	 * 切换广告时会随机从中选取一项作为本次动画的呈现效果。
	 * @param types 可显示效果的常量数组
	 */
	public final void setAllowedTypes(int[] types) {
		// The list is cleared and refilled in place, so anyone holding the list from
		// getAllowedTypes sees the new contents.
		if (allowedTypes != null) {
			allowedTypes.clear();
		}
		ArrayList<Integer> approves = new ArrayList<Integer>();
		approves.add(Integer.valueOf(1));
		approves.add(Integer.valueOf(3));
		approves.add(Integer.valueOf(5));
		approves.add(Integer.valueOf(7));

		// Codes other than 1, 3, 5 and 7 are dropped; duplicates and order are kept, and an empty
		// array leaves the list empty.
		for (int i = 0; i < types.length; i++) {
			if (approves.contains(types[i])) {
				allowedTypes.add(Integer.valueOf(types[i]));
			}
		}
	}

	/**
	 * 取得广告窗的背景颜色
	 * @return 背景色的ARGB值
	 */
	public final long getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 用ARGB值设定广告窗的背景颜色，这个颜色支持透明，透明度由Alpha分量确定。用户不指定
	 * 这个值时会采用黑色作为缺省值。
	 * @param rgb 新设定的背景颜色值
	 */
	public final void setBackgroundColor(int rgb) {
		backgroundColor = rgb;
		backgroundColorSet = true;
	}

	public final boolean isBackgroundColorSet() {
		return backgroundColorSet;
	}

	public final boolean isForegroundColorSet() {
		return foregroundColorSet;
	}

	public final ArrayList<Integer> getAllowedTypes() {
		return allowedTypes;
	}
	
}
