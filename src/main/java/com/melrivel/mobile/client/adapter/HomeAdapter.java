/*
 * Pager adapter for home banners: each News item gets one ImageView, built once in the
 * constructor, that loads the item's image asynchronously and reacts to taps. A tap first checks
 * for a stored user mobile; without one a dialog offers the login screen, otherwise the link opens
 * either the recharge screen or an in-app web view. Because views are made only in the
 * constructor, later changes to the passed list do not reach the pager.
 */
package com.melrivel.mobile.client.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.News;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.net.AsyncBitmapLoader;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.RechargeRootActivity;
import com.melrivel.mobile.client.util.BitmapCacheHis;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends PagerAdapter {

	private List<View> views;
	private Context context;
	/**
	 * Read only during construction; the views list is the pager's real data.
	 */
	private List<News> list;

	public HomeAdapter(Context context, List<News> list) {
		this.context = context;
		this.list = list;
		initView();
	}

	private void initView() {
		views = new ArrayList<View>();
		// The loop variable is final so each click listener keeps its own News item.
		for (final News news : list) {
			ImageView iv = new ImageView(context);
			// An empty URL leaves the ImageView blank; a null URL would throw NullPointerException
			// here.
			if (!news.getAssets_url().isEmpty()) {
				// A new loader and a new BitmapCacheHis are created for every banner.
				AsyncBitmapLoader bitmapLoader = new AsyncBitmapLoader();
				bitmapLoader.execute(iv, news.getAssets_url(),
						new BitmapCacheHis());
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processClicked(news);// 处理点击的轮播广告链接，未登录时提示登录
				}
			});
			views.add(iv);
		}
	}

	// 处理点击的轮播广告链接，未登录时提示登录
	private void processClicked(final News news) {
		// A missing or empty stored mobile is treated as logged out.
		if (TextUtils.isEmpty((String) SharePreferenceUtils.readAccountInfo(
				context, "preferences_user_mobile"))) {
			// Cancel only closes the dialog; Login opens LoginActivity, and the tapped banner is
			// not opened afterwards, so the user must tap it again.
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.ordermanage_dialog_title)
					.setMessage(R.string.home_dialog_login_msg)
					.setNegativeButton(
							context.getString(R.string.public_btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(
							context.getString(R.string.login_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent it = new Intent(context,
											LoginActivity.class);
									context.startActivity(it);
								}
							}).create();
			dialog.show();
		} else {
			// This is a substring test, so any URL containing pay_page anywhere goes to the
			// recharge screen instead of the web view.
			if (news.getUrl().contains("pay_page")) { // 充值页面
				context.startActivity(new Intent(context,
						RechargeRootActivity.class));
			} else {
				// The title and URL are passed as extras under WebViewActivity's keys.
				Intent it = new Intent(context, WebViewActivity.class);
				it.putExtra(WebViewActivity.PARAM_TITLE, news.getTitle());
				it.putExtra(WebViewActivity.PARAM_LINK, news.getUrl());
				context.startActivity(it);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the cached view, so the same ImageView is reused when the page returns.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the view itself.
		return arg0 == arg1;
	}
}
