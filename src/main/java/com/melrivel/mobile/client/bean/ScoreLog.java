/*
 * One points log entry: its time, its type and score_val, all kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 积分日志
 */
public class ScoreLog {

	private String log_time;
	private String log_type;
	private String score_val;

	public String getLog_time() {
		return log_time;
	}

	public String getLog_type() {
		return log_type;
	}

	public String getScore_val() {
		return score_val;
	}
}
