/*
 * Binds AuntInfo entries to rows of the nearby_item_style layout and opens AuntDetailsActivity on
 * a tap. setUserView fills the name, age, fee, service count, native place, distance, a read-only
 * rating, a crown shown only for starred entries, and the head and certificate images. Images load
 * through the image loader of the hosting BaseActivity, so the context must be a BaseActivity. The
 * lat and lng set through the setters are read when a row is tapped and passed with the user code
 * to the details screen. Rows are recycled, so every view that can differ between entries is reset
 * on each bind.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.ui.AuntDetailsActivity;
import com.melrivel.mobile.client.ui.base.BaseActivity;

import java.util.List;

public class NearByAdpater extends DataAdapter<AuntInfo> {
	
	/**
	 * Null until the setters run; read at tap time, so values set after rows are bound still
	 * apply.
	 */
	private String lat,lng;
	
	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public NearByAdpater(Context ctx, List<AuntInfo> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.nearby_item_style, null);
            viewHolder.head = (ImageView)convertView.findViewById(R.id.nearby_item_iv);
            viewHolder.cert = (ImageView)convertView.findViewById(R.id.nearby_item_cert);
            viewHolder.crown = (ImageView)convertView.findViewById(R.id.nearby_item_crown);
            viewHolder.name = (TextView)convertView.findViewById(R.id.nearby_item_name);
            viewHolder.age = (TextView)convertView.findViewById(R.id.nearby_item_age);
            viewHolder.fee = (TextView)convertView.findViewById(R.id.nearby_item_fee);
            viewHolder.times = (TextView)convertView.findViewById(R.id.nearby_item_times);
            viewHolder.nativeplace = (TextView)convertView.findViewById(R.id.nearby_item_nativeplace);
            viewHolder.distance = (TextView)convertView.findViewById(R.id.nearby_item_distance);
            viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.nearby_item_ratingBar);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		// Final so the click listener below opens the entry bound in this call.
		final AuntInfo auntInfo = getItem(position);
		setUserView(viewHolder, auntInfo);
		// A new listener replaces the old one on every bind, so a recycled row opens its current
		// entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, AuntDetailsActivity.class);
				it.putExtra(AuntDetailsActivity.PARAMS_AUNT_CODE, auntInfo.getUser_code());
				it.putExtra(AuntDetailsActivity.PARAMS_LAT, lat);
				it.putExtra(AuntDetailsActivity.PARAMS_LNG, lng);
				context.startActivity(it);
			}
		});
		return convertView;
	}
	
	/**
	 * Called for new and recycled rows alike, so every branch below must set its view either way.
	 */
	private void setUserView(ViewHolder viewHolder, AuntInfo userInfo) {
		viewHolder.name.setText(userInfo.getName());
		// The age is shown with the 岁 suffix appended to the raw value.
		viewHolder.age.setText(userInfo.getAunt_age() + "岁");
		// The fee and service count are format arguments of their string resources.
		viewHolder.fee.setText(context.getString(R.string.nearby_fee, userInfo.getAunt_fee()));
		viewHolder.times.setText(context.getString(R.string.nearby_service,userInfo.getService_count()));
		viewHolder.nativeplace.setText(userInfo.getNative_place());
		viewHolder.distance.setText(userInfo.getDistance());
		// A non-numeric rating string throws NumberFormatException, and a null one
		// NullPointerException.
		viewHolder.ratingBar.setRating(Float.parseFloat(userInfo.getAunt_pingfen()));
		// Consuming every touch makes the rating bar display-only.
		viewHolder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Only the exact string "1" shows the crown; null or any other value hides it.
		if ("1".equals(userInfo.getIs_star())) {
			viewHolder.crown.setVisibility(View.VISIBLE);
		} else {
			viewHolder.crown.setVisibility(View.GONE);
		}
		// Both branches set the head image so a recycled row never keeps a previous picture.
		if (!TextUtils.isEmpty(userInfo.getImg_url())) {
			((BaseActivity) context).getImageLoaderInstance().get(userInfo.getImg_url(), viewHolder.head);
		} else {
			// Falls back to the bundled placeholder when no image URL is given.
			viewHolder.head.setImageDrawable(context.getResources().getDrawable(R.drawable.nearby_item_img));
		}
		if (!TextUtils.isEmpty(userInfo.getUrl_caf())) {
			((BaseActivity) context).getImageLoaderInstance().get(userInfo.getUrl_caf(), viewHolder.cert);
		} else {
			// No certificate: a recycled row drops the one it showed before.
			viewHolder.cert.setImageDrawable(null);
		}
	}
	
	public class ViewHolder {
        ImageView head;
        ImageView cert;
        ImageView crown;
        TextView name;
        TextView age;
        TextView fee;
        TextView times;
        TextView nativeplace;
        TextView distance;
        RatingBar ratingBar;
    }
}
