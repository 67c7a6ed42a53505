/*
 * Plain holder for one account-centre row: the label text and the Drawable shown beside it, both
 * set and read through the accessors.
 */
package com.melrivel.mobile.client.bean;

import android.graphics.drawable.Drawable;

/**
 * 帐户中心列表项
 */
public class AccountCenter {

	private String name;
	private Drawable drawable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
