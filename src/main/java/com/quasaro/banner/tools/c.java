/*
 * Builds folder paths on external storage and takes file names from urls.
 */
package com.quasaro.banner.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的文件
 */
public final class c {

	public static c a(Context context) {
		return new c();
	}

	/**
	 * 外部存储上该文件夹的完整路径，没有时创建
	 * 
	 * @param folder
	 *            如"/quasaro/apk/"
	 */
	public String b(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// getPath drops the trailing slash, so one is added back for appending a file name.
		return dir.getPath() + "/";
	}

	/**
	 * 地址末尾的文件名
	 * 
	 * @param url
	 */
	public static String c(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
