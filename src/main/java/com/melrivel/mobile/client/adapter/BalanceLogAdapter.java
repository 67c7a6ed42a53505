/*
 * Binds Balancelog entries to rows of the integral_item_style layout, putting the log time, log
 * type and money value into three text views. The fields are shown exactly as the strings the bean
 * returns. Rows are recycled with a ViewHolder kept as the view tag.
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

public class BalanceLogAdapter extends DataAdapter<Balancelog> {

	public BalanceLogAdapter(Context ctx, List<Balancelog> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.integral_item_style, null);
            viewHolder.date = (TextView)convertView.findViewById(R.id.integral_item_date);
            viewHolder.source = (TextView)convertView.findViewById(R.id.integral_item_source);
            viewHolder.total = (TextView)convertView.findViewById(R.id.integral_item_total);
            // The holder is stored on the row so a recycled convertView skips the three
            // findViewById calls.
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Balancelog bean = getItem(position);
		// Each field is overwritten on every bind, so a recycled row shows nothing left over from
		// its previous entry.
		viewHolder.date.setText(bean.getLog_time());
		viewHolder.source.setText(bean.getLog_type());
		viewHolder.total.setText(bean.getMoneyval());
		return convertView;
	}
	
	class ViewHolder {
        TextView date;
        TextView source;
        TextView total;
    }
}
