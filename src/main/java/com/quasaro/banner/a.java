/*
 * A centered TextView showing one ad's text; a tap hands the ad's site id, the ad and its landing
 * url to the banner, and a() clears both the text and the listener.
 */
package com.quasaro.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * AdBanner中显示一条广告的View
 */
final class a extends TextView {

	private a(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	static a a(Context context) {
		return new a(context);
	}

	/**
	 * 显示广告，点击时由AdBanner请求跳转
	 * 
	 * @param banner
	 * @param ad
	 */
	void a(final AdBanner banner, final com.quasaro.banner.entity.a ad) {
		setText(ad.d());
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				banner.performAdManagerAddClickResp(ad.c(), ad, ad.e());
			}
		});
	}

	/** 释放 */
	void a() {
		// Dropping the listener also drops its hold on the banner and the ad.
		setOnClickListener(null);
		setText(null);
	}
}
