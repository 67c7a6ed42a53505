/*
 * Shows service types as radio rows and lets the user pick exactly one, by remembering the picked
 * type code in typeCode instead of in the views. Checking a row stores that row's code and calls
 * notifyDataSetChanged, so every visible row is bound again and any row whose code no longer
 * matches is unchecked. Callers read the choice with getTypeCode; setTypeCode alone does not
 * redraw, so rows already shown change only on their next bind.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.ServiceType;

import java.util.List;

public class ServiceAdapter extends DataAdapter<ServiceType>{

	/**
	 * The selected type's code; a row is shown checked only when its type_code equals this value.
	 */
	private String typeCode = "";
	
	public ServiceAdapter(Context ctx, List<ServiceType> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null){
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_item_style, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.custom_title);
			holder.content = (TextView) view.findViewById(R.id.custom_content);
			holder.rb = (RadioButton) view.findViewById(R.id.custom_rb);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		final ServiceType type = getItem(position);
		holder.title.setText(type.getName());
		holder.content.setText(type.getDescription());
		// The checked state is worked out again on each bind from typeCode. getType_code must not
		// be null. A recycled row's listener is dropped first, so that it does not change typeCode.
		holder.rb.setOnCheckedChangeListener(null);
		holder.rb.setChecked(type.getType_code().equals(typeCode));
		holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is ignored, and a row is only cleared by the rebind that follows
				// another row's selection.
				if (isChecked) {
					typeCode = type.getType_code();
					notifyDataSetChanged();
				}
			}
		});
		
		return view;
	}
	
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public class ViewHolder {
        TextView title;
        TextView content;
        RadioButton rb;
    }
}
