/*
 * Shows the aunt of the order passed in and sends the user's star rating and remark on that order.
 * initData reads the order and fills in the name, code and photo, and hides the submit button when
 * is_dian_ping is "1". The button posts the comment. On success the activity broadcasts an order
 * update, shows the server's message, clears the order cache and finishes with RESULT_OK.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lets the user rate and comment on an order. Expects a Serializable OrderInfo under the key
 * Constant.SER_KEY.
 */
public class CommentActivity extends BaseActivity {

	private ImageView auntImage;
	private RatingBar ratingBar;
	private EditText remarkText;
	private Button sureBtn;
	private OrderInfo info;

	@Override
	public void initView() {
		setContentView(R.layout.comment);
		auntImage = (ImageView) findViewById(R.id.comment_iv);
		ratingBar = (RatingBar) findViewById(R.id.comment_ratingBar);
		remarkText = (EditText) findViewById(R.id.comment_et);
		sureBtn = (Button) findViewById(R.id.comment_btn);
	}

	@Override
	public void initData() {
		// Both the extras bundle and the order must be present, since every step below reads info.
		info = (OrderInfo) getIntent().getExtras().getSerializable(
				Constant.SER_KEY);
		((TextView) findViewById(R.id.comment_name)).setText(info
				.getAunt_name());
		((TextView) findViewById(R.id.comment_id)).setText(getString(
				R.string.commemt_txt_id, info.getAunt_code()));

		if (!info.getImg_url().isEmpty()) {
			getImageLoaderInstance().get(info.getImg_url(), auntImage);
		}else
			auntImage.setImageResource(R.drawable.nearby_item_img);

		if ("1".equals(info.getIs_dian_ping())) {
			// INVISIBLE hides the button but keeps its space in the layout.
			sureBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setListener() {
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitComment();
			}
		});
	}

	private void submitComment() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		map.put("order_code", info.getOrder_code());
		// The remark is trimmed, and an empty one is still sent.
		map.put("comment_data", remarkText.getText().toString().trim());
		// The rating is truncated to whole stars, so 3.5 sends "3"; the same value goes in both
		// comment_lev and comment_val.
		map.put("comment_lev", String.valueOf((int) ratingBar.getRating()));
		map.put("comment_val", String.valueOf((int) ratingBar.getRating()));
		requestNetworkData(this, AbstractDataHandler.URL_ORDER_COMMENT, map, true,
				new OnResultListener() {
					@Override
					public void onSucceed(JSONObject json, String msg)
							throws Exception {
						// The broadcast tells receivers of ORDER_UPATE_ACTION that this order has
						// changed.
						sendBroadcast(new Intent(OrderMgrLogined.ORDER_UPATE_ACTION));
						CommonUtil.showToast(CommentActivity.this, msg, Toast.LENGTH_SHORT);
						MemoryDataHandler.clearOrderCache();
						setResult(RESULT_OK);
						finish();
					}
					@Override
					public void onError(int code, String msg) {
					}
				});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.commemt_txt_title);
	}
}
