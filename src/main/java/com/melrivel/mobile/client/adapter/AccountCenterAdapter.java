/*
 * Binds AccountCenter items to rows of the account_list_style layout, showing each name with the
 * item's drawable at the left of the same text view. Rows are recycled, and a ViewHolder kept as
 * the view tag saves the findViewById lookups for reused rows.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.AccountCenter;

import java.util.List;

public class AccountCenterAdapter extends DataAdapter<AccountCenter> {

	public AccountCenterAdapter(Context ctx, List<AccountCenter> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
            // The context inherited from DataAdapter must be an Activity or this cast throws
            // ClassCastException.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.account_list_style, null);
            viewHolder = new ViewHolder();
            viewHolder.type = (TextView)convertView.findViewById(R.id.account_sytle_type);
            viewHolder.param = (TextView)convertView.findViewById(R.id.account_sytle_param);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		AccountCenter bean = getItem(position);
		viewHolder.type.setText(bean.getName());
		// setCompoundDrawables only draws within the drawable's existing bounds, so they are set
		// to its minimum size first.
		bean.getDrawable().setBounds(0, 0, bean.getDrawable().getMinimumWidth(), bean.getDrawable().getMinimumHeight());
		viewHolder.type.setCompoundDrawables(bean.getDrawable(), null, null, null);
		return convertView;
	}
	
	public static class ViewHolder {
        TextView type;
        TextView param;
    }
}
