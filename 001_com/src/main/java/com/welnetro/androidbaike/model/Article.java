package com.welnetro.androidbaike.model;

import java.io.Serializable;

/** One article row of a list (id, title, summary, image); travels inside AppParcelable. */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	private int art_id;
	public String art_title;
	public String art_summary;
	public String art_image_url;
	/** 1 = the row shows the favourite check box. */
	private int art_is_fav_show;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	public void setArt_title(String art_title) {
		this.art_title = art_title;
	}

	public void setArt_summary(String art_summary) {
		this.art_summary = art_summary;
	}

	public void setArt_image_url(String art_image_url) {
		this.art_image_url = art_image_url;
	}

	public int getArt_is_fav_show() {
		return art_is_fav_show;
	}

	public void setArt_is_fav_show(int art_is_fav_show) {
		this.art_is_fav_show = art_is_fav_show;
	}
}
