/*
 * Shows a paged list of news items in a list fragment. getData asks the data handler for the find
 * URL with the current page appended. onGotData turns the "news_list" array into News objects,
 * appends them to the adapter and wires item taps to open the tapped item's title and link in
 * WebViewActivity. The page, adapter and listView fields come from the base list fragment.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.NewsAdapter;
import com.melrivel.mobile.client.bean.News;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现
 * Find.java
 */
public class Find extends BaseListFragment<News, NewsAdapter> {

	@Override
	public void setEmptyView() {
	}

	@Override
	protected void setParentActionBar() {
		super.setParentActionBar();
		BaseActivity mActivity = (BaseActivity) getActivity();
		mActivity.setActionBarTitle(R.string.find_title);
		mActivity.hideLeftButton();
		mActivity.hideRightButton();
	}

	@Override
	public void getData(AbstractDataHandler dh, DataCallBack cb) {
		// The page number is concatenated straight onto the URL, so page 2 requests
		// URL_GET_FIND_DATA followed by "2".
		dh.handleRequest(AbstractDataHandler.URL_GET_FIND_DATA + page, null, false, cb);
	}

	@Override
	public void onGotData(JSONObject data) throws Exception {
		List<News> nl = JsonDataApi.jsonToList(data.getJSONArray("news_list"), News.class);
		adapter.append(nl);
		// The listener is set again each time a page arrives; each call replaces the previous one,
		// so only one listener is active.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one to reach the adapter index, so row 1
				// opens item 0.
				News news = adapter.getItem(position-1);
				Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
				mIntent.putExtra(WebViewActivity.PARAM_TITLE, news.getTitle());
				mIntent.putExtra(WebViewActivity.PARAM_LINK, news.getUrl());
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void reloadData() {
	}

	@Override
	public NewsAdapter getAdapter() {
		// Starts empty; onGotData fills it through append.
		return new NewsAdapter(getActivity(), new ArrayList<News>());
	}

}
