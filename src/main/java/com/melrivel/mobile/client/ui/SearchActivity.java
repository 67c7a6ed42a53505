/*
 * Searches the orders of the account whose mobile number is stored in preferences, between two
 * picked dates, and lists them with click-to-load paging. The search button calls subData, and its
 * first-page result goes to applyData. applyData rebuilds the adapter over tempInfos and, when the
 * server reports more than one page, adds a load-more footer. Each footer click calls
 * getMoreOrder, which appends the next page to that same list. page_index, tempInfos and the
 * footer views are shared by these steps, so applyData has to run before any footer click or
 * pull-to-refresh.
 */
package com.melrivel.mobile.client.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.OrderInfosAdapter;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private TextView startTime;
	private TextView endTime;
	private Button searchBtn;
	private PullToRefreshListView lv;
	private OrderInfosAdapter adapter;
	private View footerView;
	private View loadFooterProgress;
	private TextView loadFooterTv;
	// 当前页数
	private int page_index = 1;	
	// 临时订单集合
	private List<OrderInfo> tempInfos = new ArrayList<OrderInfo>();
	@Override
	public void initView() {
		setContentView(R.layout.search);
		startTime = (TextView) findViewById(R.id.search_order_start);
		endTime = (TextView) findViewById(R.id.search_order_end);
		searchBtn = (Button) findViewById(R.id.search_btn);
		lv = (PullToRefreshListView) findViewById(R.id.search_order_list);
		// Both fields start as today in yyyy-MM-dd, so a search can run before any date is picked.
		startTime.setText(getCurrentDate());
		endTime.setText(getCurrentDate());
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.ordermanage_txt_title);

	}
	
	/**
	 * This first query sends no page_index, and applyData replaces whatever list was shown and
	 * starts its paging again.
	 */
	private void subData(){
		final String start = startTime.getText().toString().trim();
		final String end = endTime.getText().toString().trim();
		Map<String, Object> map = new HashMap<String, Object>();
		// The same three fields go out again in getMoreOrder, together with page_index.
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		map.put("start_time", start);
		map.put("end_time", end);
		requestNetworkData(this, AbstractDataHandler.URL_GET_USER_ORDER_BY_CLAUSE,
				map, true,
				new OnResultListener() {
					@Override
					public void onSucceed(JSONObject response, String msg)
							throws Exception {
						List<OrderInfo> orderInfos = JsonDataApi.jsonToList(
								response.getJSONArray("order_list"),
								OrderInfo.class);
						// page_total_count, for example 3, decides in applyData whether a
						// load-more footer appears, and it lets footer clicks reach pages 2 and 3.
						int pagecount = response.getJSONObject("datainfo").getInt(
								"page_total_count");
						applyData(orderInfos,pagecount);
						
					}

					// On failure applyData is not called, so the previous list and footer stay as
					// they were.
					@Override
					public void onError(int code, String msg) {
					}
				});
	}
	
	private void applyData(final List<OrderInfo> orderInfos,final int pagecount){
		// Each result drops the last one's footer; an empty result shows no orders.
		if (footerView != null) {
			lv.getRefreshableView().removeFooterView(footerView);
		}
		if(orderInfos.size()>0){
			// 重置临时数据: a copy, so that later pages never grow orderInfos, which a pull shows again
			final List<OrderInfo> shown = tempInfos = new ArrayList<OrderInfo>(orderInfos);
			page_index = 1;
			adapter = new OrderInfosAdapter(this, tempInfos);
			adapter.setListener(new OrderInfosAdapter.onOptionclickListener() {
				
				@Override
				public void onPay(OrderInfo orderInfo) {
				}
				
				@Override
				public void onClick(OrderInfo orderInfo) {
				}

				@Override
				public void onCancel(OrderInfo orderInfo) {
				}

				@Override
				public void onComment(OrderInfo orderInfo) {
					// The order travels as a Serializable under Constant.SER_KEY. The
					// ORDER_COMMENT request code lets onActivityResult re-run the search when the
					// comment screen returns RESULT_OK.
					Intent it = new Intent(SearchActivity.this, CommentActivity.class);
					Bundle data = new Bundle();
					data.putSerializable(Constant.SER_KEY, orderInfo);
					it.putExtras(data);
					startActivityForResult(it, ORDER_COMMENT);
				}
			});
			lv.setAdapter(adapter);
			// The footer and the pull-to-refresh listener are installed only when there is more
			// than one page; a single page shows without a footer.
			if(pagecount>1){
				footerView = getLayoutInflater().inflate(R.layout.list_item_loading_more,null);
				loadFooterTv = (TextView)footerView.findViewById(R.id.ask_for_more);
				loadFooterProgress = footerView.findViewById(R.id.rectangleProgressBar);
				
				// The spinner stays hidden until getMoreOrder starts a request.
				loadFooterProgress.setVisibility(View.GONE);
				lv.getRefreshableView().addFooterView(footerView);
			
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With pagecount 3, the first click makes page_index 2 and requests page
						// 2, and the second requests page 3. Further clicks raise page_index past
						// 3 without a request.
						page_index += 1;
						if(page_index<=pagecount){
							getMoreOrder(pagecount);
						}
					}
				});
				lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						page_index = 1;
						// shown is the same list as tempInfos and the adapter's data. Clearing it
						// and refilling it from the first-page orderInfos drops every appended
						// page without a network call.
						shown.clear();
						shown.addAll(orderInfos);
						loadFooterTv.setText(getString(R.string.load_more));
						adapter.notifyDataSetChanged();	
						// onRefreshComplete is queued to run after this refresh callback returns,
						// rather than inside it.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								lv.onRefreshComplete();
							}
						});
					}

					
				});
			}
		} else {
			// An empty result clears the list and leaves page_index and tempInfos untouched.
			lv.setAdapter(null);
		}
	}
	
	
	private void getMoreOrder(final int count){
		// Only footer clicks call this, so the footer views made in applyData already exist.
		loadFooterProgress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		map.put("start_time", startTime.getText().toString().trim());
		map.put("end_time", endTime.getText().toString().trim());
		// The footer click has already raised page_index, so this asks for the next page.
		map.put("page_index", String.valueOf(page_index));
		requestNetworkData(this, AbstractDataHandler.URL_GET_USER_ORDER_BY_CLAUSE,
				map, true,
				new OnResultListener() {

					@Override
					public void onSucceed(JSONObject response, String msg)
							throws Exception {
						List<OrderInfo> orderInfos = JsonDataApi.jsonToList(
								response.getJSONArray("order_list"),
								OrderInfo.class);
						for (OrderInfo orderinfo : orderInfos) {
							tempInfos.add(orderinfo);
						}
						loadFooterProgress.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();	
						// count is the page total from the first query. Reaching it swaps the
						// footer text to the end prompt, for example after page 3 of 3.
						if (page_index == count) {
							loadFooterTv.setText(getString(R.string.load_end_prompt));
						}
					}

					@Override
					public void onError(int code, String msg) {
						loadFooterProgress.setVisibility(View.GONE);
						// The page that failed is asked for again by the next click.
						page_index--;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_order_start:
			// 选择开始时间
			pickDataDialog(true);
			break;
		case R.id.search_order_end:
			// 选择结束时间
			pickDataDialog(false);
			break;
		case R.id.search_btn:
			// 点击查询
			subData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择日期并写入开始或结束时间
	 * @param isStart 是否为开始时间
	 */
	private void pickDataDialog(final boolean isStart){
		// The dialog opens on today's date each time, not on the date already in the field.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				// month is 0-based: index 2 gives "03" and index 10 gives "11". The day is
				// appended without padding, so day 5 stays "5".
				String monthStr = null; 
				if(month < 9){
					monthStr = "0"+(month+1);
				}else{  
					monthStr = String.valueOf(month+1);  
				} 
				if(isStart){
					startTime.setText(year + "-" + monthStr + "-" + dayOfMonth);
				}else{
					endTime.setText(year + "-" + monthStr + "-" + dayOfMonth);
				}
				
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate(){
		// Pads both month and day to two digits, giving the text that initView puts in both
		// fields.
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		return dFormat.format(date);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// ORDER_COMMENT matches the comment screen started in onComment. A successful comment
		// re-runs the search so the list is current.
		if(requestCode == ORDER_COMMENT && resultCode == RESULT_OK ){
			subData();
		}
		else
			super.onActivityResult(requestCode, resultCode, arg2);
	}

}
