/*
 * Holds an app-wide key string and a static table, filled once at class load, mapping transaction
 * type codes to Chinese display labels.
 */
package com.melrivel.mobile.client.util;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	public static final String SER_KEY = "com.melrivel.mobile";

	/**
	 * 交易状态与中文解释关系
	 */
	public static Map<String, String> balanceType = new HashMap<String, String>();
	static {
		balanceType.put("add", "收入");
		balanceType.put("add_cash", "充值");
		// 交易类型
		balanceType.put("reduce", "信息费");
		balanceType.put("reduce_cash", "提现");
	}

}
