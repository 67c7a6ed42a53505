/*
 * Leaf of the region tree: an area's code in val and its display name.
 */
package com.melrivel.mobile.client.bean;

/**
 * 区
 */
public class Area {

	private String val;
	private String name;

	public String getVal() {
		return val;
	}

	public String getName() {
		return name;
	}
}
