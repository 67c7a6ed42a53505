package com.melrivel.mobile.client.config;

/**
 * 配置  参数
 */
public class Config {
	/** 是否是生产环境  */
	public static final boolean IS_PRODUCT = true;

	/** 是否启动日志提示  */
	public static final boolean LOGGING = false;
}
