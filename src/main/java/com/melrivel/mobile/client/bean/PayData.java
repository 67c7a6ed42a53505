/*
 * One payment record: time, amount and payment type, all kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 付款记录
 */
public class PayData {

	private String pay_time;
	private String pay_money;
	private String pay_type;

	public String getPay_time() {
		return pay_time;
	}

	public String getPay_money() {
		return pay_money;
	}

	public String getPay_type() {
		return pay_type;
	}
}
