/*
 * Shows a guide pager without a title bar, with a row of four dot indicators; the dot matching the
 * selected page switches to the clicked drawable. The PARAMS_TARGET boolean extra, default true,
 * is passed to GuideAdapter. onCreate runs initView before initData because the page listener
 * reads the dots built in initView.
 */
package com.melrivel.mobile.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.GuideAdapter;

/**
 * 引导界面
 * GuideActivity.java
 */
public class GuideActivity extends Activity {
	
	/**
	 * Intent extra key, read as a boolean in initData; if it is missing, the value is true.
	 */
	public static String PARAMS_TARGET = "params_target";
	
	private ViewPager pager;
	
	private LinearLayout dLayout;
	private ImageView[] imageViews;
	private ImageView imageView;
	
	private boolean isRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which happens in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.guide);
		dLayout = (LinearLayout) findViewById(R.id.guide_dot_layout);
		pager = (ViewPager) findViewById(R.id.guide_vp);
		// The dot count is fixed at four, whatever number of pages the adapter has.
		imageViews = new ImageView[4];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The one params object is shared by all four dots; the 10 is in pixels.
		params.setMargins(10, 0, 0, 0);
		for (int i = 0; i < 4; i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			imageViews[i].setBackgroundResource(R.drawable.guide_dot_normal);
			dLayout.addView(imageViews[i]);
		}
		// The first dot starts highlighted, matching the pager's initial page 0.
		imageViews[0].setBackgroundResource(R.drawable.guide_dot_clicked);
	}

	private void initData(){
		isRoot = getIntent().getBooleanExtra(PARAMS_TARGET, true);
		GuideAdapter adapter = new GuideAdapter(this, isRoot);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Selecting page 2 sets dot 2 to clicked and dots 0, 1 and 3 to normal.
				for (int i = 0; i < imageViews.length; i++) {
					if (i == arg0)
						imageViews[i].setBackgroundResource(R.drawable.guide_dot_clicked);
					else
						imageViews[i].setBackgroundResource(R.drawable.guide_dot_normal);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

}
