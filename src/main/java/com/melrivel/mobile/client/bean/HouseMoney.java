/*
 * One house type with its fee, held both as a value in money_val and as a display label.
 */
package com.melrivel.mobile.client.bean;

/**
 * 户型及费用
 */
public class HouseMoney {

	private String house;
	private String money_val;
	private String money_label;

	public String getHouse() {
		return house;
	}

	public String getMoney_val() {
		return money_val;
	}

	public String getMoney_label() {
		return money_label;
	}
}
