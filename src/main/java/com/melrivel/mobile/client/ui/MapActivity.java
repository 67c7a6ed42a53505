/*
 * Stand-in for the map screen: no map SDK is served and a map renderer is not rebuilt, so a plain
 * text view takes the map's place and shows the coordinates it was given.
 */
package com.melrivel.mobile.client.ui;

import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.ui.base.BaseActivity;

/**
 * 服务地址位置
 * Extras "params_address_lat" and "params_address_lng" (Strings).
 */
public class MapActivity extends BaseActivity {

	@Override
	public void initView() {
		// The layout's map_view must be a TextView, because initData casts it.
		setContentView(R.layout.map);
	}

	/**
	 * Both coordinates are read as String extras and formatted into map_txt_location, so they show
	 * as plain text.
	 */
	@Override
	public void initData() {
		((TextView) findViewById(R.id.map_view)).setText(getString(R.string.map_txt_location,
				getIntent().getStringExtra("params_address_lat"),
				getIntent().getStringExtra("params_address_lng")));
	}

	/**
	 * This screen has no buttons or touch handling.
	 */
	@Override
	public void setListener() {
	}

	@Override
	public void setupActionBar() {
		// The title is fixed rather than taken from the Intent.
		setActionBarTitle(R.string.map_title);
	}
}
