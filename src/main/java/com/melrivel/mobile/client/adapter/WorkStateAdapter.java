/*
 * Shows one grid cell per ServiceDate, with the formatted date and a gray icon when the chosen
 * time slot is free or a red one otherwise. The slot index depends on position: cells 0–7 read
 * slot 0, cells 8–15 read slot 1, and every later cell reads slot 2. The adapter's context has to
 * be an Activity, and rows are reused through a ViewHolder kept in the tag.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.ServiceDate;
import com.melrivel.mobile.client.bean.WorkTimeData;
import com.melrivel.mobile.client.util.TextFormatUtils;

import java.util.List;

public class WorkStateAdapter extends DataAdapter<ServiceDate> {

	public WorkStateAdapter(Context ctx, List<ServiceDate> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.aunt_details_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) view.findViewById(R.id.aunt_details_item_bg);
			holder.tv = (TextView) view.findViewById(R.id.aunt_details_item_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		//按位置区间分别取第0、1、2个时段的工作状态
		ServiceDate item = getItem(position);		
		// For the cell's position, this array must have at least one, two or three entries, since
		// the index is chosen from the position and never checked against the length.
		WorkTimeData[] data = item.getWork_time_data();
		// Position 10, for example, fails this test but passes the next one, so data[1] decides
		// its icon.
		if (position < 8) {
			WorkTimeData slot = data[0];
			holder.tv.setText(TextFormatUtils.formatDate(item.getDate()));
			// Any state other than STATE_CODE_FREE, including unknown codes, is drawn as the red
			// icon.
			if (WorkTimeData.STATE_CODE_FREE == slot.getState()) {
				holder.iv.setBackgroundResource(R.drawable.gray_icon);
			} else {
				holder.iv.setBackgroundResource(R.drawable.red_icon);
			}
		} else if (position < 16) {
			WorkTimeData slot = data[1];
			holder.tv.setText(TextFormatUtils.formatDate(item.getDate()));
			if (WorkTimeData.STATE_CODE_FREE == slot.getState()) {
				holder.iv.setBackgroundResource(R.drawable.gray_icon);
			} else {
				holder.iv.setBackgroundResource(R.drawable.red_icon);
			}
		} else {
			// Every position from 16 on uses the third slot, so the array must have at least three
			// entries for those cells.
			WorkTimeData slot = data[2];		
			holder.tv.setText(TextFormatUtils.formatDate(item.getDate()));
			if (WorkTimeData.STATE_CODE_FREE == slot.getState()) {
				holder.iv.setBackgroundResource(R.drawable.gray_icon);
			} else {
				holder.iv.setBackgroundResource(R.drawable.red_icon);
			}
		}	
		return view;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
