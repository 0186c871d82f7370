package com.quasaro.banner.configs;

/**
 * 广告配置
 */
public final class a {
	/** 屏幕宽度（像素），由AdBanner.setAppKey()设定，随广告请求发送 */
	public static int a;
	/** 广告服务器地址，宿主或测试可修改 */
	public static String b = "http://127.0.0.1:8080";
}
