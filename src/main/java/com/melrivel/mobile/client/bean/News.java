/*
 * One news or banner item: title, url, assets_url and a short desc, all kept as strings.
 */
package com.melrivel.mobile.client.bean;

/**
 * 新闻/轮播广告
 */
public class News {

	private String title;
	private String url;
	private String assets_url;
	private String desc;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getAssets_url() {
		return assets_url;
	}

	public String getDesc() {
		return desc;
	}
}
