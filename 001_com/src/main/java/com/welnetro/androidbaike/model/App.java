package com.welnetro.androidbaike.model;

/** One recommended app of the app list. */
public class App {
	/** -1 = a row that cannot be clicked. */
	private long app_id;
	private long app_category_id;
	public String app_title;
	public String app_summary;
	public String app_icon;
	private String app_url;

	public long getApp_id() {
		return app_id;
	}

	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}

	public void setApp_category_id(long app_category_id) {
		this.app_category_id = app_category_id;
	}

	public String getApp_title() {
		return app_title;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	public void setApp_summary(String app_summary) {
		this.app_summary = app_summary;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
}
