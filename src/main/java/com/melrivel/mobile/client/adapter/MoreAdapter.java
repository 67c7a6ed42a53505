/*
 * Binds a list of strings to rows of the more_list_style layout, pairing each string with a fixed
 * label. The label for row n is element n of the more_list_strs string array, so row order must
 * match that array. Rows are recycled with a ViewHolder kept as the view tag.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;

import java.util.List;

public class MoreAdapter extends DataAdapter<String> {

	public MoreAdapter(Context ctx, List<String> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.more_list_style, null);
            viewHolder = new ViewHolder();
            viewHolder.type = (TextView)convertView.findViewById(R.id.more_sytle_type);
            viewHolder.param = (TextView)convertView.findViewById(R.id.more_sytle_param);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		String bean = getItem(position);
		// The string array is looked up again on every bind; a list longer than the array throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.type.setText(context.getResources().getStringArray(R.array.more_list_strs)[position]);
		// The list item itself is the value shown beside the label.
		viewHolder.param.setText(bean);
		return convertView;
	}
	
	public static class ViewHolder {
        TextView type;
        TextView param;
    }
}
