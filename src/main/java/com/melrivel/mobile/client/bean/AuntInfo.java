/*
 * Read-only profile of one aunt as received, with every field a String, including age, service
 * count, distance, score and fee, so callers that compare or add these must parse them first. It
 * also carries the aunt's user_code, a pid, the native place and speciality, is_star as text, an
 * image URL, url_caf and the comment page count.
 */
package com.melrivel.mobile.client.bean;

/**
 * 阿姨信息
 */
public class AuntInfo {

	private String user_code;
	private String name;
	private String aunt_age;
	private String pid;
	private String service_count;
	private String native_place;
	private String distance;
	private String speciality;
	private String aunt_pingfen;
	private String is_star;
	private String img_url;
	private String url_caf;
	private String aunt_comments_page_count;
	private String aunt_fee;

	public String getUser_code() {
		return user_code;
	}

	public String getName() {
		return name;
	}

	public String getAunt_age() {
		return aunt_age;
	}

	public String getPid() {
		return pid;
	}

	public String getService_count() {
		return service_count;
	}

	public String getNative_place() {
		return native_place;
	}

	public String getDistance() {
		return distance;
	}

	public String getSpeciality() {
		return speciality;
	}

	public String getAunt_pingfen() {
		return aunt_pingfen;
	}

	public String getIs_star() {
		return is_star;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getUrl_caf() {
		return url_caf;
	}

	public String getAunt_comments_page_count() {
		return aunt_comments_page_count;
	}

	public String getAunt_fee() {
		return aunt_fee;
	}
}
