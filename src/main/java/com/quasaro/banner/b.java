/*
 * Requests ads and reports clicks with HTTP GETs to the server at configs.a.b, each on a new
 * thread so the caller never waits. An ad reply is parsed into an entity.a and handed back through
 * the caller's Handler, which may post a notification and then calls banner.displayNextAd, with
 * null after any failure. A click opens the landing page in WebViewActivity without waiting for
 * its report.
 */
package com.quasaro.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quasaro.banner.tools.e;
import com.quasaro.banner.utils.c;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 广告管理：向广告服务器请求广告、报告点击，每个应用一个
 */
final class b {
	private static b a;

	static synchronized b a(Context context) {
		if (a == null) {
			a = new b();
		}
		return a;
	}

	/**
	 * 在后台线程为banner请求一条广告，经handler交给banner.displayNextAd()，没有广告或请求失败时为null
	 * 
	 * @param banner
	 * @param handler
	 */
	void a(final AdBanner banner, final Handler handler) {
		final String appKey = banner.getAppKey();
		new Thread() {
			public void run() {
				com.quasaro.banner.entity.a ad = null;
				try {
					String reply = b("/ad?key=" + URLEncoder.encode(appKey, "UTF-8") + "&width=" + com.quasaro.banner.configs.a.a);
					if (reply != null) {
						JSONObject json = new JSONObject(reply);
						// getInt and getString throw when id, siteId, text or url is missing,
						// which gives a null ad; time may be absent and then reads 0.
						ad = new com.quasaro.banner.entity.a(json.getInt("id"), json.getInt("siteId"), json.getString("text"), json.getString("url"), json.optInt("time"));
					}
				} catch (Exception ex) {
					c.b("ad request failed: " + ex);
				}
				final com.quasaro.banner.entity.a nextAd = ad;
				handler.post(new Runnable() {
					public void run() {
						if (nextAd != null && banner.getShowNotification()) {
							Context context = banner.getContext();
							e.a(context).a(AdBanner.NOTIFICATION_ID, nextAd.d(), nextAd.d(), nextAd.e(), a(context.getApplicationContext(), nextAd.e()), -1);
						}
						banner.displayNextAd(nextAd);
					}
				});
			}
		}.start();
	}

	/**
	 * 在后台线程报告点击，并在WebViewActivity中打开落地页
	 * 
	 * @param banner
	 * @param siteId
	 * @param ad
	 * @param clickUrl
	 */
	void a(AdBanner banner, final int siteId, final com.quasaro.banner.entity.a ad, String clickUrl) {
		final String appKey = banner.getAppKey();
		new Thread() {
			public void run() {
				try {
					b("/click?key=" + URLEncoder.encode(appKey, "UTF-8") + "&site=" + siteId + "&ad=" + ad.b());
				} catch (Exception ex) {
					c.b("click report failed: " + ex);
				}
			}
		}.start();
		// Runs right after the report thread starts, so the page opens even when the report fails.
		banner.getContext().startActivity(a(banner.getContext(), clickUrl));
	}

	/** 在WebViewActivity中打开url的Intent */
	private static Intent a(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			// Android refuses to start an activity from a non-Activity context unless the activity
			// goes into a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** GET广告服务器，返回200时的内容，否则为null */
	private static String b(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(com.quasaro.banner.configs.a.b + path).openConnection();
		try {
			// A 204, sent for a key without ads, also gives null; a refused connection throws
			// instead, and each caller logs it.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
