/*
 * Middle of the region tree: a city's code and name, with its areas in list_data.
 */
package com.melrivel.mobile.client.bean;

/**
 * 市
 */
public class City {

	private String val;
	private String name;
	private Area[] list_data;

	public String getVal() {
		return val;
	}

	public String getName() {
		return name;
	}

	public Area[] getList_data() {
		return list_data;
	}
}
