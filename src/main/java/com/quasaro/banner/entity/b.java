/*
 * Holds one app download started from a landing page: its landing page id, package name, app name
 * and download url, all fixed at construction.
 */
package com.quasaro.banner.entity;

/**
 * 落地页发起的应用下载
 */
public final class b {
	private int a;
	private String b;
	private String c;
	private String d;

	public b(int landingPageId, String packageName, String name, String url) {
		a = landingPageId;
		b = packageName;
		c = name;
		d = url;
	}

	/** 落地页id */
	public int a() {
		return a;
	}

	/** 应用名称 */
	public String b() {
		return c;
	}

	/** 下载地址 */
	public String c() {
		return d;
	}
}
