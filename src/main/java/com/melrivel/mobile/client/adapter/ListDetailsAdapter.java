/*
 * Binds ListDetail entries to rows of the listdetails_item_style layout, filling start time, end
 * time, a duration and a state into formatted resource strings. The duration comes from parsing
 * both times in the yyyy-MM-dd HH:mm:ss pattern and converting their difference to whole minutes.
 * Missing or unparsable times give an empty text or zero minutes, not an exception. Rows are
 * recycled with a ViewHolder kept as the view tag.
 */
package com.melrivel.mobile.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.ListDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ListDetailsAdapter extends DataAdapter<ListDetail> {

	public ListDetailsAdapter(Context ctx, List<ListDetail> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            // Needs an Activity as context for the layout inflater.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.listdetails_item_style, null);
            viewHolder.start = (TextView)convertView.findViewById(R.id.clean_item_start);
            viewHolder.end = (TextView)convertView.findViewById(R.id.clean_item_end);
            viewHolder.distance = (TextView)convertView.findViewById(R.id.clean_item_distance);
            viewHolder.state = (TextView)convertView.findViewById(R.id.clean_item_state);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		ListDetail bean = getItem(position);
		// Each string resource takes the bean value as its format argument.
		viewHolder.start.setText(context.getString(R.string.cmd_txt_start,bean.getStart_time()));
		viewHolder.end.setText(context.getString(R.string.cmd_txt_end,bean.getEnd_time()));
		// The distance view shows the working time in minutes computed from the start and end
		// times.
		viewHolder.distance.setText(context.getString(R.string.cmd_txt_distance,getworkingHours(bean.getStart_time(),bean.getEnd_time())));
		viewHolder.state.setText(context.getString(R.string.cmd_txt_state,bean.getO_state()));
		return convertView;
	}
	
	/**
	 * Returns "" when either time is empty, otherwise whole minutes with the suffix, e.g. 5445
	 * seconds becomes "90分钟 " including the trailing space.
	 */
	private String getworkingHours(String startTime, String endTime) {
		String workinghours = "";
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			// Integer division drops the remaining seconds; an end before the start gives a
			// negative value.
			long workDuration = getworkDuration(startTime, endTime) / 60;
			workinghours = workDuration + "分钟 ";
		}
		return workinghours;
	}
	
	@SuppressLint("SimpleDateFormat")
	private long getworkDuration(String startTime, String endTime) { // 获取工作时长
		// Stays 0 when either time is empty or fails to parse, which shows as "0分钟 ".
		long workDuration = 0; // 单位(秒)
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			// A new formatter is built on each call, in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long checkIn = formatter.parse(startTime).getTime();
				long checkOut = formatter.parse(endTime).getTime();
				// The millisecond difference is divided by 1000 and truncated, so 90 minutes 45
				// seconds gives 5445.
				workDuration = (checkOut - checkIn) / 1000;
			} catch (ParseException e) {
				// The failure is only printed; the method still returns 0.
				e.printStackTrace();
			}
		}
		return workDuration;
	}
	
	class ViewHolder {
        TextView start;
        TextView end;
        TextView distance;
        TextView state;
    }
}
