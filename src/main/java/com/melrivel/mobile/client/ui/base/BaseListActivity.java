/*
 * Turns BaseActivity into a pull-to-refresh list screen. initView builds the generic list layout,
 * adds the optional header and footer views from subclass hooks and sets the adapter from
 * getAdapter. initData then calls loadPage(true). loadPage gets a fresh data handler, opens the
 * shared progress dialog and lets the subclass fetch with getData. The answer ends the refresh
 * animation and is passed to onGotData, or to processError when the request fails.
 */
package com.melrivel.mobile.client.ui.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.util.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public abstract class BaseListActivity<T, E extends DataAdapter<T>> extends BaseActivity implements IBaseList {
	protected PullToRefreshListView listView;
	protected E adapter;
	protected LinearLayout emptyView;
	protected View footerView;
	private TextView tvEmpty;
	
	/**
	 * This always holds the handler of the most recent loadPage call.
	 */
	protected AbstractDataHandler handler;
	
	/**
	 * A message is sent here rather than calling onRefreshComplete inside the callback, so the
	 * refresh indicator is reset from this handler's looper queue.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.onRefreshComplete();
		}
	};

	public View getHeaderPane() {
		return null;
	}
	
	/**
	 * getFooter's view is added inside the list and scrolls with the rows. getFooterPanel's view
	 * goes into the fixed footer panel outside the list.
	 */
	public View getFooter() {
		return null;
	}
	
	public View getFooterPanel() {
		return null;
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_generic_list);
		
		listView = (PullToRefreshListView)findViewById(R.id.generic_list);
		emptyView = (LinearLayout) findViewById(R.id.emptyPanel);
		listView.setEmptyView(emptyView);
		tvEmpty = (TextView) emptyView.findViewById(R.id.itemsEmptyListView);
		LinearLayout footerPanel = (LinearLayout) findViewById(R.id.footerPanel);
		setEmptyView();
		View header = getHeaderPane();
		if (header != null) {
			((LinearLayout) findViewById(R.id.headerPanel)).addView(header);
		}
		footerView = getFooter();
		if (footerView != null)
			listView.getRefreshableView().addFooterView(footerView);
		// getFooterPanel is called twice here, so it must return the same view each time, or the
		// view that gets added is not the one that was checked.
		if (getFooterPanel() != null) {
			footerPanel.addView(getFooterPanel());
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(true);
			}
		});
		
		adapter = getAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void setListener() {
		
	}
	/**
	 * Holds the page number that the next getData call requests. It starts at 1.
	 */
	protected int page = 1;

	public abstract E getAdapter();

	protected void setEmptyText(String text) {
		if (tvEmpty != null)
			tvEmpty.setText(text);
	}
	
	protected void setEmptyText(int resId) {
		setEmptyText(getString(resId));
	}
	
	protected void setCustomEmptyView(View emptyView) {
		if (emptyView != null)
			tvEmpty.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.emptyPanel)).addView(emptyView);
	}
	
	@Override
	public void initData() {
		loadPage(true);
	}
	
	/**
	 * isReset only sets page back to 1, and nothing here advances page, so subclasses must move it
	 * on for later pages; a later page that fails is given back here. The adapter is cleared only
	 * on success, so a failed refresh keeps the old rows.
	 */
	public void loadPage(final boolean isReset) {
		if (isReset) {
			page = 1;
		}
		// Each load's callbacks notify its own handler, even when a later load has replaced the field.
		final AbstractDataHandler handler = this.handler = DataHelper.getDataHandler();
		LoadingDialog(handler);
		getData(handler,new DataCallBack() {
			
			@Override
			public void onSucceed(JSONObject json, String retStr) {
				//修改mProgressBar的属性，隐藏进度条
				notifyProgressBar(handler);
				// The refresh animation is ended before the data is handled, so it stops even if
				// onGotData throws.
				mHandler.sendEmptyMessage(0);
				if (isReset) 
					adapter.clear(); 
				try {
					onGotData(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorId, String msgError) {
				CommonUtil.showToast(BaseListActivity.this, msgError, Toast.LENGTH_LONG);
				//修改mProgressBar的属性，隐藏进度条
				notifyProgressBar(handler);
				// The error path ends the refresh animation just as success does, so a failed pull
				// does not leave the spinner running.
				mHandler.sendEmptyMessage(0);
				if (!isReset) {
					page--;
				}
				processError();
			}
		});
		
	}

	/**
	 * This is an empty hook that runs after the toast and the page rollback. Subclasses can add
	 * their own error handling here.
	 */
	protected void processError() {}
}
