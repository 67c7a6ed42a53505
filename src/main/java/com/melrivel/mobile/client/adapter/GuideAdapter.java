/*
 * Pager adapter for the guide screens: three full-screen images followed by a page from
 * guide_style whose button ends the guide. All four views are built once in the constructor and
 * kept in a list; the pager adds and removes these same objects rather than creating new ones.
 * Pressing the button writes false under preferences_guide, opens MainActivity only when isRoot is
 * set, and finishes the hosting Activity with a fade.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {

	private boolean isRoot; // 是否第一次打开开启启动页面
	/**
	 * Must be an Activity, since the last page is inflated through it and the button finishes it.
	 */
	private Context context;
	private List<View> views;

	public GuideAdapter(Context context, boolean isRoot) {
		this.context = context;
		this.isRoot = isRoot;
		initView();
	}

	/**
	 * Page order in the list is page order in the pager; the button page must stay last.
	 */
	private void initView() {
		views = new ArrayList<View>();
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.guide01);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(iv);

		iv = new ImageView(context);
		iv.setImageResource(R.drawable.guide02);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(iv);

		iv = new ImageView(context);
		iv.setImageResource(R.drawable.guide03);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(iv);

		// Only this page is interactive; the image pages have no click handling.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.guide_style, null);
		Button button = (Button) view.findViewById(R.id.guide_bt);
		views.add(view);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written before leaving so the stored flag is false whatever path follows.
				SharePreferenceUtils.keepContent(context,
						"preferences_guide", false);
				// Without isRoot the Activity just finishes and the user returns to whatever
				// screen was below it; the fade transition is applied after finish in both cases.
				if (isRoot) {
					context.startActivity(new Intent(context,
							MainActivity.class));
				}
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
		});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the cached view; it stays in the list and is re-added later by
		// instantiateItem.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returns the view itself as the page key, which isViewFromObject relies on.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
