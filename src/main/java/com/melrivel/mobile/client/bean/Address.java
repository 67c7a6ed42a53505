/*
 * Serializable address record with getters only. It holds an id, the address text, the display
 * string address_data, and province, city and area, each kept both as a code and as a _name.
 */
package com.melrivel.mobile.client.bean;

import java.io.Serializable;

/**
 * 地址
 */
public class Address implements Serializable {

	/**
	 * Fixed at 1L so that a serialized copy stays readable by this class while the fields match.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String address;
	private String address_data;
	private String address_province;
	private String address_city;
	private String address_area;
	private String address_province_name;
	private String address_city_name;
	private String address_area_name;

	public String getAid() {
		return aid;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress_data() {
		return address_data;
	}

	public String getAddress_province() {
		return address_province;
	}

	public String getAddress_city() {
		return address_city;
	}

	public String getAddress_area() {
		return address_area;
	}

	public String getAddress_province_name() {
		return address_province_name;
	}

	public String getAddress_city_name() {
		return address_city_name;
	}

	public String getAddress_area_name() {
		return address_area_name;
	}
}
