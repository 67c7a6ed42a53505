/*
 * Fills each balance log row with the log type as title, the remarks, the log time and the amount.
 * Views are created once per row and reused through the ViewHolder stored in the tag, and the
 * context must be an Activity so that its layout inflater can be used.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.Balancelog;

import java.util.List;

public class PayLogAdapter extends DataAdapter<Balancelog>{

	public PayLogAdapter(Context ctx, List<Balancelog> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null){
			holder = new ViewHolder();
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.paylog_item_style, null);
			holder.title = (TextView) view.findViewById(R.id.balance_item_title);
			holder.content = (TextView) view.findViewById(R.id.balance_item_content);
			holder.date = (TextView) view.findViewById(R.id.balance_item_date);
			holder.income = (TextView) view.findViewById(R.id.balance_item_amt);
			
			// Saving the holder means a recycled row only has its text replaced, with no lookups
			// repeated.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		Balancelog income = getItem(position);
		holder.title.setText(income.getLog_type());
		holder.content.setText(income.getRemarks());
		holder.date.setText(income.getLog_time());
		// String.valueOf turns the amount into text, so it appears exactly as Java prints the
		// value, with no rounding or sign formatting.
		holder.income.setText(String.valueOf(income.getMoneyval()));
		
		return view;
	}

	public class ViewHolder{
		TextView title;//收支类型标题
		TextView content;//收支描述
		TextView date;//收支时间
		TextView income;//收支金额
	}
}
