package com.syledor.tapatalklonghair.bean;

import android.graphics.Bitmap;

/**
 * A bean with a picture: the loader downloads its url, stores the file under the cache and sets
 * the local path; views decode it into icon once.
 */
public class BaseBean {
	private String localIconUri;
	private Bitmap icon;
	private String extra;
	private String cookies;
	private int size;

	public BaseBean() {
	}

	public String getLocalIconUri() {
		return localIconUri;
	}

	public void setLocalIconUri(String localIconUri) {
		this.localIconUri = localIconUri;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
