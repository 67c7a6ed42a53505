/*
 * Shows each Address as one line of text, its address_data, in the platform's single-line list
 * row. Rows are reused through a ViewHolder kept in the view's tag, so findViewById runs only once
 * per inflated row.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.Address;

import java.util.List;

/**
 * 地址列表，每行显示完整的地址文字
 */
public class AddressAdapter extends DataAdapter<Address> {

	public AddressAdapter(Context ctx, List<Address> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The context passed to the constructor must be an Activity, because its layout
			// inflater is reached by casting.
			convertView = ((Activity) context).getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
			viewHolder.address = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Address bean = getItem(position);
		viewHolder.address.setText(bean.getAddress_data());
		return convertView;
	}

	class ViewHolder {
		TextView address;
	}
}
