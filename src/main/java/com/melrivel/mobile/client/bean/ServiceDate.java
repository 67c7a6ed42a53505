/*
 * One day's schedule: the date string and one WorkTimeData entry per time slot.
 */
package com.melrivel.mobile.client.bean;

/**
 * 阿姨某一天的服务时段
 */
public class ServiceDate {

	private String date;
	private WorkTimeData[] work_time_data;

	public String getDate() {
		return date;
	}

	public WorkTimeData[] getWork_time_data() {
		return work_time_data;
	}
}
