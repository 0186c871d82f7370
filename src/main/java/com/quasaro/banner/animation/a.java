/*
 * Starts one of three 500 ms entry animations on a view: a fade from transparent, a slide in from
 * one full width to the left, or a drop from one full height above, all relative to the view's own
 * size; d() sets the shared duration and starts it.
 */
package com.quasaro.banner.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 广告切入动画
 */
public final class a {

	/** 淡入 */
	public static void a(View view) {
		d(view, new AlphaAnimation(0f, 1f));
	}

	/** 从左侧滑入 */
	public static void b(View view) {
		d(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
	}

	/** 从上方落下 */
	public static void c(View view) {
		d(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
	}

	private static void d(View view, Animation animation) {
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
