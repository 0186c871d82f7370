/*
 * Downloads a url to a file on a new thread per task, reporting whole-percent progress and then
 * completion through the task's b_2 listener, both called on that thread. The task's url, path and
 * listener must be set before a(task). A failure is only logged, and callBack then never runs.
 */
package com.quasaro.banner.tools;

import android.content.Context;

import com.quasaro.banner.utils.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器，每个应用一个
 */
public final class b {
	private static b a;

	public static synchronized b a(Context context) {
		if (a == null) {
			a = new b();
		}
		return a;
	}

	/**
	 * 下载任务
	 */
	public static class a {
		private String a;
		private String b;
		private b_2 c;

		/**
		 * @param url
		 *            下载地址
		 * @param path
		 *            保存路径
		 */
		public void a(String url, String path) {
			a = url;
			b = path;
		}

		public void a(b_2 listener) {
			c = listener;
		}
	}

	/**
	 * 下载进度与下载完成的回调，在下载线程中调用
	 */
	public interface b_2 {
		void setProgressBar(int rate);

		void callBack();
	}

	/**
	 * 在后台线程下载，下载中报告已下载的百分比，完成后回调
	 * 
	 * @param task
	 */
	public void a(final a task) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(task.a).openConnection();
					long length = conn.getContentLengthLong();
					File file = new File(task.b);
					// The input stream opens first, so a 404, which makes getInputStream throw,
					// stops before the file is created.
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						long done = 0;
						int rate = -1;
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
							done += n;
							// Reports only when the percentage changes: with length 200000, 8192
							// bytes give 819200 / 200000 = 4; an unknown length of -1 never
							// reports.
							if (length > 0 && done * 100 / length != rate) {
								rate = (int) (done * 100 / length);
								task.c.setProgressBar(rate);
							}
						}
					}
					task.c.callBack();
				} catch (Exception e) {
					c.b("download failed: " + task.a + " " + e);
				}
			}
		}.start();
	}
}
