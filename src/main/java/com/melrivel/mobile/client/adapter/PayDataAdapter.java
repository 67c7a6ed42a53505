/*
 * Shows one payment record per row as its time, amount and payment type, copied as given from the
 * PayData item. Rows are inflated once and then reused through a ViewHolder kept in the view's
 * tag, and the adapter's context must be an Activity for the inflater cast.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.PayData;

import java.util.List;

public class PayDataAdapter extends DataAdapter<PayData>{

	public PayDataAdapter(Context ctx, List<PayData> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null){
			holder = new ViewHolder();
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.paydata_item_style, null);
			holder.date = (TextView) view.findViewById(R.id.pay_item_date);
			holder.moeny = (TextView) view.findViewById(R.id.pay_item_money);
			holder.payment = (TextView) view.findViewById(R.id.pay_item_payment);
			
			// The tag lets a recycled row skip the findViewById lookups.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		PayData payData = getItem(position);
		holder.date.setText(payData.getPay_time());
		// The amount is set as the bean returns it, with no currency or number formatting.
		holder.moeny.setText(payData.getPay_money());
		holder.payment.setText(payData.getPay_type());
		
		return view;
	}

	class ViewHolder{
		TextView date;
		TextView moeny;
		TextView payment;
	}
	
}
