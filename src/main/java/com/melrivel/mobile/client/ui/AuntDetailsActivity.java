/*
 * Shows one aunt's profile and lets the user page through her comments, view her photo or
 * certificate enlarged, and start an order with her. initData requests the profile using the aunt
 * code, latitude and longitude from the launching intent. Its success handler fills the header
 * views, the service-date grid and the first page of comments, and the reload action-bar button
 * calls initData again. Later comment pages are fetched one at a time by clicking a list footer
 * and are appended to the shared list the adapter shows; pulling the list drops back to the first
 * page. Tapping either image opens a full-screen popup whose picture can be dragged and
 * pinch-zoomed.
 */
package com.melrivel.mobile.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.AuntAssessmentAdapter;
import com.melrivel.mobile.client.adapter.WorkStateAdapter;
import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.bean.Comments;
import com.melrivel.mobile.client.bean.ServiceDate;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.AsyncBitmapLoader;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.BitmapCacheHis;
import com.melrivel.mobile.client.util.TextFormatUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuntDetailsActivity extends BaseActivity {

	public static final String PARAMS_LAT = "params_lat";
	public static final String PARAMS_LNG = "params_lng";
	public static final String PARAMS_AUNT_CODE = "params_aunt_code";

	/**
	 * Touch modes of the enlarged-image popup: DRAG once a first finger goes down, ZOOM once a
	 * second finger lands more than 10 pixels from it, and NONE after a second finger lifts.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private PullToRefreshListView lv;
	private AuntAssessmentAdapter adapter;
	private View footerView;

	private ImageView head;
	private ImageView cert;
	private ImageView crown;
	private TextView id;
	private TextView name;
	private TextView age;
	private TextView pid;
	private TextView times;
	private TextView nativeplace;
	private TextView distance;
	private RatingBar ratingBar;
	private GridView gridView;
	private AuntInfo auntInfo;
	private PopupWindow mWindow;

	private String auntCode;
	private TextView loadFooterTv;
	private View loadFooterProgress;

	/**
	 * Gesture state shared by every popup this activity opens: matrix is the transform applied to
	 * the image, saveMatrix is its value when the current gesture began, start is the first touch
	 * point, mid is the pinch centre and oldDist is the finger spacing when the pinch began.
	 */
	private Matrix saveMatrix = new Matrix();
	private Matrix matrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	/**
	 * The comments the adapter displays, and the 1-based number of the last comment page
	 * requested; setCommentsView resets both on each profile load.
	 */
	private List<Comments> list = new ArrayList<Comments>();
	private int page_index = 1;

	@Override
	public void initView() {
		setContentView(R.layout.aunt_details);
		lv = (PullToRefreshListView) findViewById(R.id.aunt_details_list);
		head = (ImageView) findViewById(R.id.aunt_details_iv);
		cert = (ImageView) findViewById(R.id.aunt_details_cert);
		crown = (ImageView) findViewById(R.id.aunt_details_crown);

		id = (TextView) findViewById(R.id.aunt_details_id);
		name = (TextView) findViewById(R.id.aunt_details_name);
		age = (TextView) findViewById(R.id.aunt_details_age);
		pid = (TextView) findViewById(R.id.aunt_details_certid);
		times = (TextView) findViewById(R.id.aunt_details_times);
		nativeplace = (TextView) findViewById(R.id.aunt_details_nativeplace);
		distance = (TextView) findViewById(R.id.aunt_details_distance);

		ratingBar = (RatingBar) findViewById(R.id.aunt_details_ratingBar);
		gridView = (GridView) findViewById(R.id.aunt_details_gv);
	}

	@Override
	public void initData() {
		// The aunt code is kept for the comment-page requests and for the order button.
		auntCode = getIntent().getStringExtra(PARAMS_AUNT_CODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lat", getIntent().getStringExtra(PARAMS_LAT));
		map.put("lng", getIntent().getStringExtra(PARAMS_LNG));
		map.put("aunt_code", auntCode);
		requestNetworkData(this, AbstractDataHandler.URL_AUNT_INFO, map, true, new OnResultListener() {
			@Override
			public void onSucceed(JSONObject json, String msg) throws Exception {
				// A single aunt_info object carries the profile, its service_date_info array and
				// its aunt_comments array, which is the first comment page;
				// aunt_comments_page_count gives the total number of pages.
				auntInfo = JsonDataApi.jsonToObject(
						json.getJSONObject("aunt_info"), AuntInfo.class);
				List<ServiceDate> serviceDates = JsonDataApi.jsonToList(json.getJSONObject("aunt_info").getJSONArray("service_date_info"), ServiceDate.class);
				List<Comments> data = JsonDataApi.jsonToList(
						json.getJSONObject("aunt_info").getJSONArray("aunt_comments"), Comments.class);
				setAuntInfoView();
				setServiceDateView(serviceDates);
				setCommentsView(data, auntInfo.getAunt_comments_page_count());
			}

			// A failed request leaves the views as they already were.
			@Override
			public void onError(int code, String msg) {

			}
		});
	}

	/**
	 * Reads auntInfo, so it runs only after the profile request has succeeded; the id, rating bar
	 * and location icon are made visible here, once there is data to show.
	 */
	private void setAuntInfoView() {
		id.setVisibility(View.VISIBLE);
		ratingBar.setVisibility(View.VISIBLE);
		findViewById(R.id.aunt_details_local_iv).setVisibility(View.VISIBLE);
		id.setText(getString(R.string.commemt_txt_id, auntInfo.getUser_code()));
		name.setText(auntInfo.getName());
		age.setText(auntInfo.getAunt_age() + "岁");
		pid.setText(getString(R.string.nearby_certid,
				TextFormatUtils.formatCertId(auntInfo.getPid())));
		times.setText(getString(R.string.nearby_service,
				auntInfo.getService_count()));
		nativeplace.setText(getString(R.string.nearby_address,
				auntInfo.getNative_place()));
		distance.setText(getString(R.string.nearby_local,
				auntInfo.getDistance()));

		TextView tv = (TextView) findViewById(R.id.aunt_details_speciality);
		tv.setText(getString(R.string.aunt_details_speciality,
				auntInfo.getSpeciality()));

		// aunt_pingfen arrives as text, so for example "4.5" shows four and a half stars.
		ratingBar.setRating(Float.parseFloat(auntInfo.getAunt_pingfen()));
		// consume all touches so the rating stays read-only
		ratingBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// Only is_star "1" shows the crown; any other value, null included, hides it, which also
		// clears a crown left from an earlier load.
		if ("1".equals(auntInfo.getIs_star())) {
			crown.setVisibility(View.VISIBLE);
		} else {
			crown.setVisibility(View.GONE);
		}
		// Each image is loaded asynchronously and only when its URL is present; with no URL the
		// view keeps the image it already has.
		if (!TextUtils.isEmpty(auntInfo.getImg_url())) {
			new AsyncBitmapLoader().execute(head, auntInfo.getImg_url(),
					new BitmapCacheHis());
		}
		if (!TextUtils.isEmpty(auntInfo.getUrl_caf())) {
			new AsyncBitmapLoader().execute(cert, auntInfo.getUrl_caf(),
					new BitmapCacheHis());
		}
	}

	/**
	 * count is the total number of comment pages as a decimal string; with 3 pages the footer lets
	 * clicks fetch pages 2 and 3. With an empty first page no adapter, footer or refresh listener
	 * is set.
	 */
	private void setCommentsView(final List<Comments> data, String count) {
		final int size = Integer.parseInt(count);
		// A copy, so that later pages never grow data, which a pull shows again as the first page.
		list = new ArrayList<Comments>(data);
		// The reload button shows the first page again: paging restarts and the old footer goes.
		page_index = 1;
		if (footerView != null) {
			lv.getRefreshableView().removeFooterView(footerView);
		}
		if (list.size() > 0) {
			adapter = new AuntAssessmentAdapter(AuntDetailsActivity.this, list);
			lv.setAdapter(adapter);
			// A load-more footer is added only when there is more than one page.
			if (size > 1) {
				footerView = getLayoutInflater().inflate(
						R.layout.list_item_loading_more, null);
				loadFooterTv = (TextView) footerView
						.findViewById(R.id.ask_for_more);
				loadFooterProgress = footerView
						.findViewById(R.id.rectangleProgressBar);
				loadFooterProgress.setVisibility(View.GONE);
				lv.getRefreshableView().addFooterView(footerView);

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The index is raised before the request so that getMoreComments sends the
						// new page number; with size 3, a fourth click makes it 4 and sends
						// nothing.
						page_index++;
						if (page_index <= size)
							getMoreComments(size);
					}
				});
			}
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(
						PullToRefreshBase<android.widget.ListView> pullToRefreshView) {
					// A pull refreshes only locally: it restores the first page kept in data and
					// resets the footer text, without any network request.
					page_index = 1;
					list.clear();
					list.addAll(data);
					if (loadFooterTv != null) {
						loadFooterTv.setText(getString(R.string.load_more));
					}
					adapter.notifyDataSetChanged();
					// onRefreshComplete is posted to the main looper rather than called directly,
					// so it runs after this refresh callback has returned.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							lv.onRefreshComplete();
						}
					});
				}
			});
		}
	}

	/**
	 * Fetches the comment page named by page_index and appends it to list; the footer spinner
	 * shows until the reply arrives.
	 */
	private void getMoreComments(final int size) {
		loadFooterProgress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("aunt_code", auntCode);
		map.put("page_index", String.valueOf(page_index));

		requestNetworkData(this, AbstractDataHandler.URL_GET_AUNT_COMMENTS, map, true, new OnResultListener() {

			@Override
			public void onSucceed(JSONObject json, String msg) throws Exception {
				List<Comments> moreData = JsonDataApi.jsonToList(
						json.getJSONArray("aunt_comments"), Comments.class);
				for (Comments data : moreData) {
					list.add(data);
				}
				loadFooterProgress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// When the last page arrives, the footer text changes to tell the user there is
				// nothing more to load.
				if (page_index == size) {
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

	/**
	 * Gives the grid a fresh adapter on each profile load.
	 */
	private void setServiceDateView(List<ServiceDate> data) {
		List<ServiceDate> serviceDate = new ArrayList<ServiceDate>();
		// the same dates are added three times
		serviceDate.addAll(data);
		serviceDate.addAll(data);
		serviceDate.addAll(data);
		WorkStateAdapter adapter = new WorkStateAdapter(AuntDetailsActivity.this, serviceDate);
		gridView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		findViewById(R.id.aunt_details_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The aunt code comes from the intent, so ordering works even before the
						// profile has loaded.
						Intent it = new Intent(AuntDetailsActivity.this,
								QuicklyOrderActivity.class);
						it.putExtra(QuicklyOrderActivity.PARAMS_AUNT_CODE,
								auntCode);
						startActivity(it);
					}
				});

		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing to show before the aunt's info has arrived.
				if (auntInfo != null)
					showImageDialg(auntInfo.getImg_url());
			}
		});

		cert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (auntInfo != null)
					showImageDialg(auntInfo.getUrl_caf());
			}
		});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.aunt_details_title);
		setRightButtonImage(R.drawable.reload_selector, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reload repeats the whole profile request, which refills every view and restarts
				// comment paging through setCommentsView.
				initData();
			}
		});
	}

	/**
	 * Each call builds a new focusable, full-screen popup over the root layout and stores it in
	 * mWindow, so the dismiss handlers always close the newest popup.
	 */
	private void showImageDialg(String imgUrl) {
		mWindow = new PopupWindow(imageView(imgUrl), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// An ARGB colour: black with alpha 0xa0, about 63% opaque, dimming the screen behind the
		// image.
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		mWindow.setBackgroundDrawable(dw);
		// 设置弹入弹出动画
		mWindow.setAnimationStyle(R.style.homeAD);
		mWindow.showAtLocation(
				findViewById(R.id.aunt_details_root_layout),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Inflates the popup content, starts loading the image into it and wires the drag, zoom and
	 * tap-to-close handling.
	 */
	private View imageView(String imgUrl) {
		View view = getLayoutInflater().inflate(R.layout.viewpic, null);
		ImageView iv = (ImageView) view.findViewById(R.id.viewpic_iv);
		new AsyncBitmapLoader().execute(iv, imgUrl, new BitmapCacheHis());
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mWindow.dismiss();
					}
				});
				// ACTION_MASK strips the pointer-index bits, so second-finger events match
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					saveMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// A pinch starts only when the fingers are more than 10 pixels apart, which
					// also keeps the scale's divisor well above zero.
					if (oldDist > 10f) {
						saveMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Each move rebuilds the transform from the saved matrix, so offsets are
						// measured from the gesture start and do not pile up; a down at (100,100)
						// followed by a move to (130,90) translates by (30,-10).
						matrix.set(saveMatrix);
						matrix.postTranslate(event.getX() - start.x,
								event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(saveMatrix);
							// The scale is the ratio of spacings: fingers starting 200 pixels
							// apart and moving to 300 give 1.5, applied around the pinch midpoint.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// A touch that lifts exactly where it went down counts as a tap and closes the
					// popup.
					if (event.getX() == start.x && event.getY() == start.y) {
						mWindow.dismiss();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				}
				view.setImageMatrix(matrix);
				// Returning true keeps every later event of the gesture coming to this listener.
				return true;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * Straight-line distance between the first two pointers; (0,0) and (30,40) give 50. It is
	 * called only on a second-finger down or a ZOOM move, when two pointers exist.
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointers into the given point, reusing that object
	 * instead of allocating a new one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
