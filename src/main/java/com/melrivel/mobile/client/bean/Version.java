/*
 * Version check answer: the version string, a url, a remark, an int force flag and whether an
 * update exists.
 */
package com.melrivel.mobile.client.bean;

/**
 * 版本信息
 */
public class Version {

	private String version;
	private String url;
	private String remark;
	private int force;
	private boolean update;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getRemark() {
		return remark;
	}

	public int getForce() {
		return force;
	}

	public boolean isUpdate() {
		return update;
	}
}
