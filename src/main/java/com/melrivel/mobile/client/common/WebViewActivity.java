/*
 * Shows a web page: initView sets up the WebView, initData loads the PARAM_LINK URL, and
 * setupActionBar puts PARAM_TITLE in the action bar.
 */
package com.melrivel.mobile.client.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.ui.base.BaseActivity;

/**
 * 网页界面
 * PARAM_TITLE goes to the action bar and the WebView loads PARAM_LINK.
 */
public class WebViewActivity extends BaseActivity {

	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_LINK = "param_link";

	private WebView webView;

	@Override
	public void initView() {
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.webview_wv);
		// Links followed inside the page stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		// The caller must supply PARAM_LINK; the extra is passed to loadUrl as it is read.
		webView.loadUrl(getIntent().getStringExtra(PARAM_LINK));
	}

	/**
	 * Nothing on this screen needs a listener.
	 */
	@Override
	public void setListener() {
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(getIntent().getStringExtra(PARAM_TITLE));
	}
}
