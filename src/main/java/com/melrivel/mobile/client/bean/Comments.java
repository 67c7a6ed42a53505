/*
 * One comment: its score, its text and the time it was added, all kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 评论
 */
public class Comments {

	private String score;
	private String description;
	private String add_time;

	public String getScore() {
		return score;
	}

	public String getDescription() {
		return description;
	}

	public String getAdd_time() {
		return add_time;
	}
}
