package com.quasaro.banner.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志
 */
public final class c {
	/** 日志级别，android.util.Log的级别，默认Log.DEBUG */
	private static int a = Log.DEBUG;

	/**
	 * 设置日志级别
	 * 
	 * @param context
	 * @param level
	 */
	public static void a(Context context, int level) {
		a = level;
	}

	/**
	 * 记录一条警告
	 * 
	 * @param msg
	 */
	public static void b(String msg) {
		if (a <= Log.WARN) {
			Log.w("quasaro", msg);
		}
	}
}
