package com.quasaro.banner;

/**
 * 广告接收监听器，由AdBanner.setRecevieAdListener()设定。
 */
public interface RecevieAdListener {

	/** 收到并显示了一条广告 */
	void onSucessedRecevieAd(AdBanner adBanner);

	/** 没有收到广告：服务器没有广告或请求失败 */
	void onFailedToRecevieAd(AdBanner adBanner);
}
