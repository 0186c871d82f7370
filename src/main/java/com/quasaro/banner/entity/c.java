/*
 * Reads the screen width in pixels from the resources of the context it wraps.
 */
package com.quasaro.banner.entity;

import android.content.Context;

/**
 * 设备信息
 */
public final class c {
	private Context a;

	private c(Context context) {
		a = context;
	}

	public static c d(Context context) {
		return new c(context);
	}

	/** 屏幕宽度（像素） */
	public int b() {
		return a.getResources().getDisplayMetrics().widthPixels;
	}
}
