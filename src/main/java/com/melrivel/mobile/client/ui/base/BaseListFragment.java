/*
 * Drives a paged, pull-to-refresh list screen whose subclasses supply the adapter and the data
 * request. onCreateView inflates the layout, adds optional header and footer views from hook
 * methods and attaches the adapter. onActivityCreated then starts the first load. loadPage changes
 * the page counter, asks getData for the rows and, on success, hands the JSON to onGotData and
 * calls reloadData. Success and failure both end in requestCompleted, which stops the refresh
 * indicator.
 */
package com.melrivel.mobile.client.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.json.JSONObject;

public abstract class BaseListFragment<T, E extends DataAdapter<T>> extends
		BaseFragment implements IBaseList {

	protected List<T> infos;

	/**
	 * One-based page number. loadPage changes it before each request, and onError undoes a failed
	 * forward step.
	 */
	protected int page = 1;

	protected PullToRefreshListView listView;

	protected boolean isInit;

	protected E adapter;

	private TextView tvEmpty;

	protected View emptyView;
	
	private View rootView;
	
	/**
	 * Holds the handler of the most recent request and is replaced on every loadPage.
	 */
	protected AbstractDataHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.activity_generic_list,
				null);

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.generic_list);
		emptyView = rootView.findViewById(R.id.emptyPanel);
		// The list shows emptyPanel in place of its rows whenever the adapter has no items.
		listView.setEmptyView(emptyView);
		tvEmpty = (TextView) emptyView.findViewById(R.id.itemsEmptyListView);

		View headerView = getHeaderPane(inflater);
		if (headerView != null) {
			LinearLayout headerPanel = (LinearLayout) rootView
					.findViewById(R.id.headerPanel);
			headerPanel.addView(headerView);
		}

		View footer = getFooter(inflater);
		if (footer != null) {
			// This footer goes inside the ListView and scrolls with the rows. It is added before
			// setAdapter further down, because older Android versions reject footer views added
			// after setAdapter.
			listView.getRefreshableView().addFooterView(footer);
		}

		View footerView = getPageFooter(inflater);
		if (footerView != null) {
			// This panel sits outside the list, so its view stays fixed while the rows scroll.
			LinearLayout footerPanel = (LinearLayout) rootView
					.findViewById(R.id.footerPanel);
			footerPanel.addView(footerView);
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling the list loads the next page; it does not reset to page 1.
				loadPage(false);
			}
		});

		// The adapter field is still null during setEmptyView and setParentActionBar, because
		// getAdapter runs after them.
		setEmptyView();
		setParentActionBar();
		adapter = getAdapter();
		listView.setAdapter(adapter);
		return rootView;
	}

	public View getHeaderPane(LayoutInflater inflater) {
		return null;
	}

	public View getFooter(LayoutInflater inflater) {
		return null;
	}

	public View getPageFooter(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, with page reset to 1.
		initPage();
	}

	public void setAdapter(E adapter) {
		// This replaces the adapter on the inner ListView only; the adapter field keeps its old
		// value.
		listView.getRefreshableView().setAdapter(adapter);
	}

	protected void setEmptyText(String str) {
		// tvEmpty stays null until onCreateView has run.
		if (tvEmpty != null) {
			tvEmpty.setText(str);
		}
	}

	protected void setEmptyText(int strRes) {
		setEmptyText(getString(strRes));
	}

	protected void setCustomEmptyView(View emptyView) {
		// Unlike setEmptyText, this needs onCreateView to have run first, since tvEmpty and
		// rootView are used without a null check.
		tvEmpty.setVisibility(View.GONE);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout emptyPanel = (LinearLayout) rootView
				.findViewById(R.id.emptyPanel);
		emptyPanel.addView(emptyView);
	}

	public abstract E getAdapter();

	/**
	 * page changes before the request; a failed next page is given back in onError, so the next
	 * load asks for it again.
	 */
	public void loadPage(final boolean isReset) {
		// Example: on page 3, a pull asks for page 4; if that fails, onError puts page back to 3.
		if (isReset) {
			this.page = 1;
		} else {
			this.page++;
		}
		// A new handler is made for each request. The field keeps the latest one, and each
		// request's callbacks pass their own to requestCompleted.
		final AbstractDataHandler handler = this.handler = DataHelper.getDataHandler();
		LoadingDialog(handler);
		getData(handler, new DataCallBack() {

			@Override
			public void onSucceed(JSONObject res, String msg) {
				// clear adapter when reset
				if (isReset) {
					// Rows from earlier pages are gone before onGotData handles page 1.
					adapter.clear();
				}
				try {
					// An exception here is printed and dropped, so reloadData and requestCompleted
					// still run and the refresh indicator stops.
					onGotData(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				reloadData();
				requestCompleted(msg, handler);
			}

			@Override
			public void onError(int statusCode, String msg) {
				if (!isReset) {
					// A failed reset leaves page at 1.
					page--;
				}
				// getActivity is null once the fragment is detached, which can happen before the
				// response arrives.
				if (getActivity() != null) {
					CommonUtil.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
				}
				requestCompleted(msg, handler);
			}
		});
	}

	public void loadNextPage() {
		loadPage(false);
	}

	public void reloadPage() {
		loadPage(true);
	}

	public void initPage() {
		reloadPage();
	}

	private void requestCompleted(String errorMsg, AbstractDataHandler handler) {
		notifyProgressBar(handler);
		// new Handler() binds to the calling thread's Looper, so onRefreshComplete runs on a later
		// pass of that loop.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

}
