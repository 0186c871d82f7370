/*
 * Posts, updates and removes notifications on a low-importance channel named quasaro, which each
 * new instance registers in its constructor. a(id, ...) builds the notification with a tap intent
 * and an optional progress bar; notifying again with the same id replaces the earlier one.
 */
package com.quasaro.banner.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 通知栏
 */
public final class e {
	private Context a;
	private NotificationManager b;

	private e(Context context) {
		a = context;
		b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		b.createNotificationChannel(new NotificationChannel("quasaro", "quasaro", NotificationManager.IMPORTANCE_LOW));
	}

	public static e a(Context context) {
		return new e(context);
	}

	/**
	 * 显示或更新通知
	 * 
	 * @param id
	 * @param ticker
	 * @param title
	 * @param text
	 * @param intent
	 *            点击通知时启动
	 * @param progress
	 *            进度（0-100），小于0时不显示进度条
	 */
	public void a(int id, String ticker, String title, String text, Intent intent, int progress) {
		Notification.Builder builder = new Notification.Builder(a, "quasaro").setSmallIcon(android.R.drawable.ic_dialog_info).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(a, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		b.notify(id, builder.build());
	}

	/** 移除通知 */
	public void a(int id) {
		b.cancel(id);
	}
}
