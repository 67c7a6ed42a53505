/*
 * Set-up steps an activity implements: views, action bar, data and listeners.
 */
package com.melrivel.mobile.client.ui.impl;

public interface IBaseActivity {

	public abstract void initView();

	public abstract void setupActionBar();

	public abstract void initData();

	public abstract void setListener();
}
