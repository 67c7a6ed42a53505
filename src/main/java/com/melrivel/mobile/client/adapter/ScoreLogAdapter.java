/*
 * Lists score records, with one row each for the time, the source type and the score value taken
 * from a ScoreLog. Rows follow the inflate-once, reuse-by-tag ViewHolder pattern, and the
 * adapter's context has to be an Activity because the inflater is taken from it.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.ScoreLog;

import java.util.List;

public class ScoreLogAdapter extends DataAdapter<ScoreLog>{

	public ScoreLogAdapter(Context ctx, List<ScoreLog> objects) {
		super(ctx, objects);
	}
	
	@Override
	public View getTheView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null){
			holder = new ViewHolder();
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.integral_item_style, null);
			holder.date = (TextView) view.findViewById(R.id.integral_item_date);
			holder.source = (TextView) view.findViewById(R.id.integral_item_source);
			holder.total = (TextView) view.findViewById(R.id.integral_item_total);
			// Later calls with this recycled view take the holder from the tag and skip
			// findViewById.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		ScoreLog info = getItem(position);
		holder.date.setText(info.getLog_time());
		holder.source.setText(info.getLog_type());
		// The score value is shown exactly as the bean returns it.
		holder.total.setText(info.getScore_val());
		
		return view;
	}
	
	class ViewHolder{
		TextView date;//积分时间
		TextView source;//积分来源
		TextView total;//积分值
	}
	
}
