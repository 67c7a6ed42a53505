/*
 * One time slot's state code; 0, which is STATE_CODE_FREE, marks the slot free.
 */
package com.melrivel.mobile.client.bean;

/**
 * 时段工作状态
 */
public class WorkTimeData {

	/** 空闲 */
	public static final int STATE_CODE_FREE = 0;

	private int state;

	public int getState() {
		return state;
	}
}
