/*
 * Shows a paged list of entries near the device. getData first obtains a location fix and only
 * then sends the latitude, longitude and current page to the server. onGotData appends each page
 * to the adapter and records the total page count. The footer loads the next page on click, and
 * pull-to-refresh reloads through loadPage. On error, an empty view offers a call to customer
 * service or a jump to the fast order tab. The inherited page counter and page_total_count are
 * shared by the footer, the request and the end-of-list prompt.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.NearByAdpater;
import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseListActivity;
import com.melrivel.mobile.client.util.InputValidationUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NearByAuntActivity extends BaseListActivity<AuntInfo, NearByAdpater> {
	private LocationClient mLocClient;
	/**
	 * 1800000 ms, i.e. 30 minutes, passed to setScanSpan as the scan interval.
	 */
	public static final int LocalUpdateTime = 1800000;
	/**
	 * 0 until the first response arrives; the footer compares page against it.
	 */
	private int page_total_count;
	private View footerView;
	private TextView loadFooterTv;
	private View loadFooterProgress;

	@Override
	public void reloadData() {
	}

	@Override
	public void onGotData(JSONObject json) throws Exception {
		List<AuntInfo> aunts = JsonDataApi.jsonToList(
				json.getJSONArray("aunt_list"), AuntInfo.class);
		// The page total comes from the nested "datainfo" object, not from the top level of the
		// response.
		JSONObject info = json.getJSONObject("datainfo");
		page_total_count = info.getInt("page_total_count");
		adapter.append(aunts);
		loadFooterProgress.setVisibility(View.GONE);
		// When the page just loaded is the last one, e.g. page 3 of 3, the footer shows the end
		// prompt.
		if(page == page_total_count){
			loadFooterTv.setText(getString(R.string.load_end_prompt));
		}
		// Set again on every response; a refresh resets the footer text and calls loadPage(true).
		this.listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFooterTv.setText(getString(R.string.load_more));
				loadPage(true);
			}
		});
	}

	@Override
	public View getFooter() {
		footerView = getLayoutInflater().inflate(
				R.layout.list_item_loading_more, null);
		loadFooterTv = (TextView) footerView.findViewById(R.id.ask_for_more);
		loadFooterProgress = footerView.findViewById(R.id.rectangleProgressBar);
		loadFooterProgress.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// page is raised before the check, e.g. page 3 of 3 becomes 4, which is past the
				// total, so the end prompt shows and nothing is requested.
				page += 1;
				if (page <= page_total_count) {
					loadFooterProgress.setVisibility(View.VISIBLE);
					loadPage(false);
				} else {
					loadFooterTv.setText(getString(R.string.load_end_prompt));
				}
			}
		});
		return footerView;
	}

	@Override
	public void getData(final AbstractDataHandler handler,
			final DataCallBack cb) {
		// The request is sent later, from the location callback, not from this call.
		subLocalData(handler, cb);
	}

	private void subLocalData(final AbstractDataHandler handler, final DataCallBack cb) {
		// One location client at a time: the last request's stops before a new one starts.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// A fresh client is created for every request, so the field always points at the one that
		// is running.
		mLocClient = new LocationClient(this);
		BDLocationListener locationListener = new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation loc) {
				// One fix for each request: a later scan would send the same page again.
				mLocClient.stop();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("lat", String.valueOf(loc.getLatitude()));
				params.put("lng", String.valueOf(loc.getLongitude()));
				// page_index carries the inherited page counter, which the footer raises before
				// each load.
				params.put("page_index", String.valueOf(page));
				handler.handleRequest(
						AbstractDataHandler.URL_GET_AROUND_AUNT, params, true,
						cb);
				// The adapter gets the same coordinates that were sent with the request.
				adapter.setLat(String.valueOf(loc.getLatitude()));
				adapter.setLng(String.valueOf(loc.getLongitude()));
			}
		};
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates are requested in the bd09ll type.
		option.setCoorType("bd09ll");
		option.setScanSpan(LocalUpdateTime);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void setEmptyView() {
	}

	@Override
	protected void processError() {
        super.processError();
		// The empty view is built only on error; setEmptyView is left empty, so a successful but
		// empty result gets no such view here.
		View view = this.getLayoutInflater().inflate(
				R.layout.nearby_empty_layout, null);
		Button callBtn = (Button) view.findViewById(R.id.nearby_call);
		Button fastBtn = (Button) view.findViewById(R.id.nearby_fast);
		callBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The service number is normalized before being used in a tel: URI for the dialer.
				String standardTel = InputValidationUtil.getStandardPhoneNum(getString(R.string.customer_service_tel));
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+standardTel));
				startActivity(intent);
			}
		});
		fastBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NearByAuntActivity.this,
						MainActivity.class);
				// Opens MainActivity on the fast order tab.
				it.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_FASTORDER);
				startActivity(it);
			}
		});
		this.listView.setEmptyView(view);
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.home_nearby);
	}

	@Override
	public NearByAdpater getAdapter() {
		return new NearByAdpater(this, new ArrayList<AuntInfo>());
	}

	@Override
	public void onDestroy() {
		this.mLocClient.stop();
		super.onDestroy();
	}

}
