/*
 * One balance log entry: when it happened, its type, the amount in moneyval and the remarks, all
 * kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 余额日志
 */
public class Balancelog {

	private String log_time;
	private String log_type;
	private String moneyval;
	private String remarks;

	public String getLog_time() {
		return log_time;
	}

	public String getLog_type() {
		return log_type;
	}

	public String getMoneyval() {
		return moneyval;
	}

	public String getRemarks() {
		return remarks;
	}
}
