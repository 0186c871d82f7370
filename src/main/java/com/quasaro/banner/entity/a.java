/*
 * Holds one ad as parsed from the server reply; every field is fixed at construction except the
 * remaining display time, which n() reads and a(int) rewrites.
 */
package com.quasaro.banner.entity;

/**
 * 广告，服务器发来的内容
 */
public final class a {
	private int a;
	private int b;
	private String c;
	private String d;
	/** 剩余显示时间（秒），0为不限 */
	private int e;

	public a(int id, int siteId, String text, String url, int displayTime) {
		a = id;
		b = siteId;
		c = text;
		d = url;
		e = displayTime;
	}

	/** 广告id */
	public int b() {
		return a;
	}

	/** 网站id */
	public int c() {
		return b;
	}

	/** 广告文字 */
	public String d() {
		return c;
	}

	/** 落地页地址 */
	public String e() {
		return d;
	}

	/** 剩余显示时间（秒） */
	public int n() {
		return e;
	}

	/** 设置剩余显示时间（秒） */
	public void a(int displayTime) {
		e = displayTime;
	}
}
