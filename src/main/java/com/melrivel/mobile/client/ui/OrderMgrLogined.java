/*
 * Logged-in order list: the base list fragment pages through get_user_order, and each page of
 * order_list rows is appended to an OrderInfosAdapter. A broadcast, a successful cancel and every
 * resume all lead back to page 1. The memory order cache is cleared at each of those points and
 * around every later page, so only a page-1 answer can stay cached. Row buttons open the cancel
 * confirmation, payment, comment and details screens.
 */
package com.melrivel.mobile.client.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.OrderInfosAdapter;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseListFragment;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 订单管理，登录后的订单列表
 * Pulling the list loads the next page, as in the base class.
 */
public class OrderMgrLogined extends BaseListFragment<OrderInfo, OrderInfosAdapter> {

	/** Sent when an order changed elsewhere (CommentActivity); the list reloads on it. */
	public static final String ORDER_UPATE_ACTION = "com.melrivel.mobile.client.ORDER_UPATE_ACTION";

	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on the main thread for each ORDER_UPATE_ACTION broadcast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reload();
			}
		};
		// The receiver is registered on the host activity, so onDestroy must unregister it on that
		// same activity, or the activity leaks it.
		getActivity().registerReceiver(receiver, new IntentFilter(ORDER_UPATE_ACTION));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** The first page loads on every resume (below), so the list comes back fresh to the tab. */
	@Override
	public void initPage() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// reloadPage is called on every resume, including the first.
		reloadPage();
	}

	/**
	 * Drops the cached orders and loads page 1 again. While another screen covers this one only
	 * the cache is dropped: the list loads page 1 again on resume.
	 */
	private void reload() {
		MemoryDataHandler.clearOrderCache();
		if (isResumed()) {
			reloadPage();
		}
	}

	@Override
	public void loadPage(boolean isReset) {
		// The memory cache keys get_user_order by its URL alone, so a later page must not be
		// answered from it (onGotData drops it again once that page is in).
		if (!isReset) {
			MemoryDataHandler.clearOrderCache();
		}
		super.loadPage(isReset);
	}

	@Override
	public void getData(AbstractDataHandler dh, DataCallBack cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(getActivity(), "preferences_user_mobile"));
		// page_index is the base class's page field turned into text, so 3 becomes "3".
		params.put("page_index", String.valueOf(page));
		dh.handleRequest(AbstractDataHandler.URL_GET_USER_ORDER, params, true, cb);
	}

	@Override
	public void onGotData(JSONObject data) throws Exception {
		// order_list is required: if it is missing, getJSONArray throws and the exception leaves
		// through this method's throws clause.
		List<OrderInfo> orders = JsonDataApi.jsonToList(data.getJSONArray("order_list"), OrderInfo.class);
		adapter.append(orders);
		if (page > 1) {
			// For example, once page 2 is in, the cache is cleared again, so the only
			// get_user_order answer it can keep is page 1's.
			MemoryDataHandler.clearOrderCache();
		}
	}

	@Override
	public void reloadData() {
	}

	@Override
	public void setEmptyView() {
		setEmptyText(R.string.ordermgr_logined_empty);
	}

	@Override
	protected void setParentActionBar() {
		BaseActivity ba = (BaseActivity) getActivity();
		ba.setActionBarTitle(R.string.tabbar_ordermgr);
		// This tab has no back button, and its right button opens SearchActivity.
		ba.hideLeftButton();
		ba.setRightButton(R.string.ordermgr_logined_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
	}

	@Override
	public OrderInfosAdapter getAdapter() {
		// The adapter starts empty, and pages are added through append in onGotData.
		OrderInfosAdapter orderAdapter = new OrderInfosAdapter(getActivity(), new ArrayList<OrderInfo>());
		orderAdapter.setListener(new OrderInfosAdapter.onOptionclickListener() {

			@Override
			public void onCancel(final OrderInfo order) {
				// Code 20 shows the delete label; both go to user_cancle_pay.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.ordermanage_dialog_title)
						.setMessage(order.getOrder_state_code() == 20 ? R.string.ordermgr_logined_del_msg
								: R.string.ordermgr_logined_cancel_msg)
						.setPositiveButton(R.string.public_btn_sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only after the user confirms; the negative button just
								// closes the dialog.
								cancelOrder(order);
							}
						})
						.setNegativeButton(R.string.public_btn_cancel, null).show();
			}

			@Override
			public void onPay(OrderInfo order) {
				// Payment goes through EnterAuthCodeActivity with the whole order and request code
				// BALANCE_PAY.
				startOrderActivity(EnterAuthCodeActivity.class, order, BaseActivity.BALANCE_PAY);
			}

			@Override
			public void onComment(OrderInfo order) {
				startOrderActivity(CommentActivity.class, order, BaseActivity.ORDER_COMMENT);
			}

			@Override
			public void onClick(OrderInfo order) {
				// The details screen gets only the order code, not the whole order.
				Intent it = new Intent(getActivity(), CleanMonthlyDetailsActivity.class);
				it.putExtra(CleanMonthlyDetailsActivity.PARAMS_ORDER_CODE, order.getOrder_code());
				startActivity(it);
			}
		});
		return orderAdapter;
	}

	/**
	 * Shared launcher for pay and comment: it bundles the order, clears the cache and starts the
	 * screen for a result under the given request code.
	 */
	private void startOrderActivity(Class<?> cls, OrderInfo order, int requestCode) {
		Intent it = new Intent(getActivity(), cls);
		Bundle data = new Bundle();
		// OrderInfo is Serializable, which lets the whole record travel in the Bundle.
		data.putSerializable(Constant.SER_KEY, order);
		it.putExtras(data);
		// support-v4 19.1 hands a nested fragment's result to another fragment, and the list
		// loads page 1 again on resume: dropping the cache now lets it show the order's new state.
		MemoryDataHandler.clearOrderCache();
		startActivityForResult(it, requestCode);
	}

	private void cancelOrder(OrderInfo order) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(getActivity(), "preferences_user_mobile"));
		params.put("order_code", order.getOrder_code());
		// On success the server's msg is shown and the list reloads. On failure the list is left
		// as it is.
		requestNetworkData(getActivity(), AbstractDataHandler.URL_USER_CANCLE_PAY, params, true,
				new BaseActivity.OnResultListener() {
					@Override
					public void onSucceed(JSONObject json, String msg) throws Exception {
						CommonUtil.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
						reload();
					}

					@Override
					public void onError(int errorId, String msg) {
					}
				});
	}
}
