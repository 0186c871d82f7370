/*
 * Hosts one ad view inside a RelativeLayout and keeps it refreshed. setAppKey stores the key and
 * hands this banner and connectHandler to b.a(context). It also starts adRefreshCount, a runnable
 * that reposts itself every 1000 ms. displayNextAd, given an ad, swaps in a fresh view from a.a
 * and plays one of three random animations. Window visibility sets isLive: while hidden the child
 * view is dropped, and the next tick rebuilds it from currentAd. destroy cancels the tick and
 * clears the shared references.
 */
package com.quasaro.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quasaro.banner.utils.c;

import java.util.Random;

/**
 * 显示广告所需的View，它是一个RelativeLayout。<br>
 * 调用setAppKey()方法后开始请求广告；调用setShowNotification()设置是否显示通知；
 * 调用refreshAd()可以手动刷新广告；调用destroy()方法释放资源；
 * 调用setRecevieAdListener()添加广告接收监听器。
 */
public final class AdBanner extends RelativeLayout {

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		// INVISIBLE and GONE act the same: the view is dropped and display is nulled, so the tick
		// rebuilds it once visibility returns to VISIBLE.
		switch (visibility) {
		case VISIBLE:
			isLive = true;
			break;
		case INVISIBLE:
			isLive = false;
			removeAllViews();
			display = null;
			break;
		case GONE:
			isLive = false;
			removeAllViews();
			display = null;
			break;
		}
	}

	public static final int NOTIFICATION_ID = 12312;
	private String appKey;
	private Context context;
	private Handler connectHandler;
	private RecevieAdListener adListener;
	/**
	 * The ad view currently added as a child. It is null before the first ad, while hidden and
	 * after destroy.
	 */
	private a display;
	private boolean isLive = false;
	/**
	 * While true, the tick still reposts itself but skips the countdown.
	 */
	private boolean isPause = false;
	private boolean isShowNotification = true;
	/**
	 * The last non-null ad passed to displayNextAd. The tick re-adds it after the window is shown
	 * again, and its n() value drives the countdown.
	 */
	private com.quasaro.banner.entity.a currentAd = null;
	/** 版本号 */
	private static String version = "2.0";
	/**
	 * Created only on the first setAppKey call, so calling setAppKey again never starts a second
	 * tick loop.
	 */
	private Handler adRefreshHandler;

	/**
	 * 实例化AdBanner<br>
	 * 请使用setAppKey()设定key后开始请求广告<br>
	 * 
	 * @param context
	 */
	public AdBanner(Context context) {
		this(context, null);
	}

	/**
	 * 实例化AdBanner<br>
	 * 请使用setAppKey()设定key后开始请求广告<br>
	 * 
	 * @param context
	 * @param isShowNotification
	 *            是否显示通知，默认为true
	 */
	public AdBanner(Context context, boolean isShowNotification) {
		this(context);
		// Assigned after the chained constructor runs, so it overrides the true default.
		this.isShowNotification = isShowNotification;
	}

	public AdBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdBanner(Context context, AttributeSet attrs, boolean isShowNotification) {
		this(context, attrs);
		this.isShowNotification = isShowNotification;
	}

	public AdBanner(Context context, AttributeSet attrs, int defStyle, boolean isShowNotification) {
		this(context, attrs, defStyle);
		this.isShowNotification = isShowNotification;
	}

	/**
	 * 销毁活跃线程，请在Activity的OnDestory()方法中调用该方法。<br>
	 */
	public final void destroy() {
		// With context null, a later displayNextAd reports failure instead of building a view.
		context = null;
		connectHandler = null;
		this.currentAd = null;
		this.adListener = null;
		this.display = null;
		if (this.adRefreshHandler != null && this.adRefreshCount != null) {
			// Cancels the pending tick. A tick already running also stops, because it reposts only
			// while adRefreshHandler is non-null.
			this.adRefreshHandler.removeCallbacks(this.adRefreshCount);
		}
		this.adRefreshHandler = null;
		this.adRefreshCount = null;
	}

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AdBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		currentAd = null;
		this.context = context;
		connectHandler = new Handler();
		c.a(context, Log.DEBUG);
	}

	/**
	 * 获取SDK版本<br>
	 * 
	 * @return SDK版本
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * 设置密钥，如果想更改密钥可以重新调用该方法<br>
	 * 
	 * @param appKey
	 */
	public final void setAppKey(String appKey) {
		setAppKey(appKey, true);
	}

	/**
	 * 设置密钥，如果想更改密钥可以重新调用该方法<br>
	 * 
	 * @param appKey
	 * @param isAutoRefreshAd
	 *            是否自动刷新广告
	 */
	private void setAppKey(String appKey, boolean isAutoRefreshAd) {
		// Only this method can turn auto refresh back on after refreshAd has turned it off.
		this.isAutoRefreshAd = isAutoRefreshAd;
		this.appKey = appKey;
		b.a(context).a(this, connectHandler);
		if (this.adRefreshHandler == null) {
			this.adRefreshHandler = new Handler();
			this.adRefreshHandler.post(adRefreshCount);
		}
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Stores the screen width in pixels in a static field shared by all banners. For example,
		// a 720-pixel-wide display stores 720.
		com.quasaro.banner.configs.a.a = dm.widthPixels;
	}

	/**
	 * 获取设置的密钥
	 * 
	 * @return
	 */
	public final String getAppKey() {
		return this.appKey;
	}

	/**
	 * 是否显示通知，默认为true
	 * 
	 * @param isShow
	 */
	public final void setShowNotification(boolean isShow) {
		this.isShowNotification = isShow;
	}

	/**
	 * 是否显示通知，默认为true
	 * 
	 * @return
	 */
	public final boolean getShowNotification() {
		return this.isShowNotification;
	}

	/**
	 * 手动刷新广告
	 */
	public final void refreshAd() {
		// A manual refresh stops the countdown until setAppKey is called again. While it is off,
		// restartAdAutoRefresh does nothing.
		this.isAutoRefreshAd = false;
		b.a(context).a(this, connectHandler);
	}

	/**
	 * 设置暂停自动刷新标记<br>
	 * 可调用restartAdAutoRefresh()清除该标记<br>
	 */
	public final void pauseAdAutoRefresh() {
		isPause = true;
	}

	/**
	 * 清除暂停自动刷新标记<br>
	 * 仅当当前为自动刷新的状态时才会生效。<br>
	 */
	public final void restartAdAutoRefresh() {
		if (this.isAutoRefreshAd) {
			isPause = false;
		}
	}

	/**
	 * 请求跳转，实现客户端事件<br>
	 * AdBanner默认请求的，开发者不需要管理<br>
	 * 
	 * @param siteId
	 * @param ad
	 * @param clickUrl
	 */
	final void performAdManagerAddClickResp(int siteId, com.quasaro.banner.entity.a ad, String clickUrl) {
		// The ad passed on is currentAd, the one on display.
		b.a(context).a(this, siteId, currentAd, clickUrl);
	}

	/**
	 * 切入下一条广告<br>
	 * AdBanner默认请求的，开发者不需要管理<br>
	 * 
	 * @param nextAd
	 */
	final void displayNextAd(com.quasaro.banner.entity.a nextAd) {
		// A null ad reports failure and leaves the current view in place.
		if (nextAd == null) {
			if (this.adListener != null) {
				this.adListener.onFailedToRecevieAd(this);
			}
			return;
		}
		// currentAd is set before the view swap. If the swap throws, the tick can still rebuild
		// and re-add this ad.
		currentAd = nextAd;
		try {
			if (display != null) {
				this.removeView(display);
				display.clearFocus();
			}
			// This is reached after destroy; the old view has already been removed.
			if (context == null) {
				if (this.adListener != null) {
					this.adListener.onFailedToRecevieAd(this);
				}
				return;
			}
			display = a.a(context);
			display.a(this, nextAd);
			this.addView(display);
			// nextInt(3) yields 0, 1 or 2, and each value picks one of three animations.
			switch (new Random().nextInt(3)) {
			case 0:
				com.quasaro.banner.animation.a.c(this);
				break;
			case 1:
				com.quasaro.banner.animation.a.a(this);
				break;
			case 2:
				com.quasaro.banner.animation.a.b(this);
				break;
			default:
				com.quasaro.banner.animation.a.b(this);
				break;
			}
			if (adListener != null) {
				adListener.onSucessedRecevieAd(this);
			}
		} catch (IllegalStateException e) {
			// 绘图区域失效时刷新界面出错，释放资源
			this.removeAllViews();
			display.a();
			display = null;
		}
	}

	/**
	 * 当adListener被赋值，处理广告信息错误、无效、显示事件。
	 * 
	 * @param adListener
	 */
	public final void setRecevieAdListener(RecevieAdListener adListener) {
		this.adListener = adListener;
	}

	private boolean isAutoRefreshAd = false;
	// 自动刷新的时间基线，默认60s
	private int refreshTime = 60;

	// 刷新周期
	private Runnable adRefreshCount = new Runnable() {
		public void run() {
			// Hidden while still holding a view: release it.
			if (!isLive && display != null) {
				AdBanner.this.removeAllViews();
				display.a();
				display = null;
			} else if (isLive) {
				if (display == null) {
					display = a.a(context);
				}
				if (display != null) {
					// The ad is re-added only when the view is not already a child, so ticks while
					// the banner is shown never add duplicates.
					int childPos = AdBanner.this.indexOfChild(display);
					if (childPos == -1 && currentAd != null) {
						try {
							display.a(AdBanner.this, currentAd);
							AdBanner.this.addView(display);
						} catch (IllegalStateException e) {
							// 绘图区域失效时刷新界面出错，停止刷新
							AdBanner.this.removeAllViews();
							// Returning before the repost ends the tick loop.
							adRefreshHandler.removeCallbacks(this);
							return;
						}
					}
				}
			}
			if (isAutoRefreshAd && isLive && !isPause) {
				// An ad with a positive n() supplies its own countdown, which is decremented and
				// written back each tick. For example, with n()=3 the fetch happens on the third
				// tick. After it reaches 0, the 60-tick default applies until another ad arrives.
				if (currentAd != null && currentAd.n() > 0) {
					int remaining = currentAd.n() - 1;
					currentAd.a(remaining);
					if (remaining == 0) {
						b.a(context).a(AdBanner.this, connectHandler);
					}
				} else {
					refreshTime--;// 1s
					if (refreshTime == 0) {
						b.a(context).a(AdBanner.this, connectHandler);
						refreshTime = 60;
					}
				}
			}
			if (adRefreshHandler != null) {
				adRefreshHandler.postDelayed(adRefreshCount, 1000);
			}
		}
	};
}
