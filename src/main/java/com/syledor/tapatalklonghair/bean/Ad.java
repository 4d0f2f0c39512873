package com.syledor.tapatalklonghair.bean;

import java.io.Serializable;

/**
 * The ad service is not rebuilt: this stand-in is an ad that a forum's configuration names (text,
 * target and picture), its picture fetched into the cache like any other.
 */
public class Ad extends BaseBean implements Serializable {
	private String adsText;
	private String adsTargetUrl;

	public Ad(String adsText, String adsTargetUrl) {
		this.adsText = adsText;
		this.adsTargetUrl = adsTargetUrl;
	}

	public String getAdsText() {
		return adsText;
	}

	public String getAdsTargetUrl() {
		return adsTargetUrl;
	}
}
