/*
 * One service type: its type_code, name, description and a URL, all strings, read through getters
 * only.
 */
package com.melrivel.mobile.client.bean;

/**
 * 服务类型
 */
public class ServiceType {

	private String type_code;
	private String name;
	private String description;
	private String url;

	public String getType_code() {
		return type_code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
