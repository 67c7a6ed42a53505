/*
 * Root of the region tree: a province's code and name, with its cities in list_data.
 */
package com.melrivel.mobile.client.bean;

/**
 * 省
 */
public class Province {

	private String val;
	private String name;
	private City[] list_data;

	public String getVal() {
		return val;
	}

	public String getName() {
		return name;
	}

	public City[] getList_data() {
		return list_data;
	}
}
