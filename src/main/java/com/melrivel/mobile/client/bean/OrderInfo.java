/*
 * Serializable order record with getters only, one per row of the order list. OrderMgrLogined
 * builds these from order_list with JsonDataApi.jsonToList and passes a whole record to later
 * screens under Constant.SER_KEY.
 */
package com.melrivel.mobile.client.bean;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_code;
	private String order_type;
	private String order_date;
	private String order_state;
	/**
	 * The only numeric state field, while order_state holds text. OrderMgrLogined checks it for 20
	 * to choose the delete wording when cancelling.
	 */
	private int order_state_code;
	private String aunt_name;
	private String aunt_code;
	private String order_start_time;
	private String order_end_time;
	private String pay_state;
	private String order_price;
	private String is_dian_ping;
	private String show_pay_btn;
	private String img_url;
	/**
	 * Coordinates are kept as strings, the same type MapActivity reads from its extras.
	 */
	private String lat;
	private String lng;

	public String getOrder_code() {
		return order_code;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getOrder_date() {
		return order_date;
	}

	public String getOrder_state() {
		return order_state;
	}

	public int getOrder_state_code() {
		return order_state_code;
	}

	public String getAunt_name() {
		return aunt_name;
	}

	public String getAunt_code() {
		return aunt_code;
	}

	public String getOrder_start_time() {
		return order_start_time;
	}

	public String getOrder_end_time() {
		return order_end_time;
	}

	public String getPay_state() {
		return pay_state;
	}

	public String getOrder_price() {
		return order_price;
	}

	public String getIs_dian_ping() {
		return is_dian_ping;
	}

	public String getShow_pay_btn() {
		return show_pay_btn;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
