/*
 * Home fragment with a header pager of news items loaded from the home data request, an info text,
 * dot indicators, and buttons that open service screens. onCreateView inflates the layout and
 * finds the views. onActivityCreated then requests data, sets the listeners and configures the
 * host action bar, and the host is cast to BaseActivity for that. The imageViews array is filled
 * in the request callback and read by the page-change listener.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.HomeAdapter;
import com.melrivel.mobile.client.bean.News;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseFragment;
import com.melrivel.mobile.client.util.CommonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页
 * Home.java
 */
public class Home extends BaseFragment {
	
	private ViewPager viewPager;
	private LinearLayout dLayout;	// 点容器
	private TextView infoView;
	/**
	 * Built only when the home request returns more than one news item; until then it stays null.
	 */
	private ImageView[] imageViews;
	
	private ImageView nearbyiView;
	private LinearLayout nearbyLayout;
	private Button houseBtn;
	private Button airconditionBtn;
	private Button clearMonthlyBtn;
	private Button customBtn;
	private ImageView washclothesView;
	private LinearLayout washclothesLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home, null);
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views found in initView already exist.
		initData();
		setLinstener();
		setParentActionBar();
	}
	
	@Override
	protected void setParentActionBar() {
		BaseActivity mActivity = (BaseActivity) getActivity();
		mActivity.setActionBarTitle(R.string.app_name);
		// The right button shows the literal city text, and its click handler is empty.
		mActivity.setRightButton("上海", getResources().getDrawable(R.drawable.home_local_selector), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		mActivity.hideLeftButton();
	}
	
	private void initView(View rootView) {
		viewPager = (ViewPager) rootView.findViewById(R.id.home_vp);
		dLayout = (LinearLayout) rootView.findViewById(R.id.home_dot_layout);
		infoView = (TextView) rootView.findViewById(R.id.home_info);
		nearbyiView = (ImageView) rootView.findViewById(R.id.home_nearby_iv);
		nearbyLayout = (LinearLayout) rootView.findViewById(R.id.home_nearby_layout);
		houseBtn = (Button) rootView.findViewById(R.id.home_nurse_bt);
		airconditionBtn = (Button) rootView.findViewById(R.id.home_matron_bt);
		clearMonthlyBtn = (Button) rootView.findViewById(R.id.home_clear_monthly_bt);
		customBtn = (Button) rootView.findViewById(R.id.home_custom_bt);
		washclothesView = (ImageView) rootView.findViewById(R.id.home_washclothes_iv);
		washclothesLayout = (LinearLayout) rootView.findViewById(R.id.home_washclothes_layout);
	}

	private void initData() {
		initTopView();
	}
	
	@SuppressWarnings("deprecation")
	private void initTopView(){
		// Old dots are removed before the request so that a repeated call does not stack them.
		dLayout.removeAllViews();
		requestNetworkData(getActivity(), AbstractDataHandler.URL_GET_HOME_DATA, null, false, new BaseActivity.OnResultListener() {
			@Override
			public void onSucceed(JSONObject data, String msg) throws Exception {
				infoView.setText(data.getString("meg_info"));
				List<News> newsList = JsonDataApi.jsonToList(data.getJSONArray("news_list"), News.class);
				HomeAdapter adapter = new HomeAdapter(getActivity(), newsList);
				viewPager.setAdapter(adapter);
				// Dots are made only for two or more items; a single item gets none, and
				// imageViews keeps its earlier value.
				if (newsList.size()>1) {
					imageViews = new ImageView[newsList.size()];
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 0, 0, 0);
					for (int i = 0; i < newsList.size(); i++) {
						ImageView img = new ImageView(getActivity());
						img.setLayoutParams(params);
						imageViews[i] = img;
						imageViews[i].setBackgroundResource(R.drawable.home_dot_normal);
						dLayout.addView(imageViews[i]);
					}
					// The first dot starts highlighted, matching the pager's first page.
					imageViews[0].setBackgroundResource(R.drawable.home_dot_clicked);
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// On failure only the info text falls back to the home_info string; the pager and
				// dots are left unchanged.
				infoView.setText(getString(R.string.home_info));
			}
		});
	}
	
	private void setLinstener() {
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent not to intercept, so horizontal swipes stay with the pager;
				// returning false lets the pager still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Depends on imageViews having been built; with 3 items, selecting page 1
				// highlights dot 1 and resets dots 0 and 2.
				for (int i = 0; i < imageViews.length; i++) {
					if (i == arg0)
						imageViews[i].setBackgroundResource(R.drawable.home_dot_clicked);
					else
						imageViews[i].setBackgroundResource(R.drawable.home_dot_normal);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Repeated on every scroll step, so the parent keeps leaving the gesture to the
				// pager.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// The nearby image and its layout open the same screen.
		nearbyiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), NearByAuntActivity.class));
			}
		});
		nearbyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), NearByAuntActivity.class));
			}
		});
		clearMonthlyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MonthlyClearActivity.class));
			}
		});
		customBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CustomActivity.class));
			}
		});
		houseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The house and air-condition buttons both open CustomStepTwoActivity and differ
				// only in type code and URL string resource.
				Intent mIntent = new Intent(getActivity(), CustomStepTwoActivity.class);
				mIntent.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_TYPE, CustomStepTwoActivity.PARAMS_CUSTOM_CODE_HOUSE);
				mIntent.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_URL, getString(R.string.custom_step2_url_house));
				startActivity(mIntent);
			}
		});
		airconditionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), CustomStepTwoActivity.class);
				mIntent.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_TYPE, CustomStepTwoActivity.PARAMS_CUSTOM_CODE_AIRCONDITION);
				mIntent.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_URL, getString(R.string.custom_step2_url_aircondition));
				startActivity(mIntent);
			}
		});
		// The wash-clothes image and layout both just show the app_func_iscomeing toast.
		washclothesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.showToast(getActivity(), R.string.app_func_iscomeing, Toast.LENGTH_SHORT);
			}
		});
		washclothesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.showToast(getActivity(), R.string.app_func_iscomeing, Toast.LENGTH_SHORT);
			}
		});
	}

}
