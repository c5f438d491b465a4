package com.welnetro.androidbaike.model;

/** The self-served ad entry: where a click leads and the image to show (null until set). */
public class Ad {
	private String ad_url;
	private String ad_imge_url;

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_imge_url() {
		return ad_imge_url;
	}

	public void setAd_imge_url(String ad_imge_url) {
		this.ad_imge_url = ad_imge_url;
	}
}
