/*
 * One cleaning record's start and end times and its o_state, all kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 保洁明细
 */
public class ListDetail {

	private String start_time;
	private String end_time;
	private String o_state;

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getO_state() {
		return o_state;
	}
}
