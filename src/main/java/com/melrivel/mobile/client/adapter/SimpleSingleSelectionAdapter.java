/*
 * Shows a list of strings as single-choice rows and keeps the chosen position in indexSelected.
 * The position passed to the constructor is checked first, and a value outside the list, such as
 * -1, checks no row. Tapping a different row updates indexSelected and then tells the optional
 * listener; tapping the row already chosen does nothing.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;

import java.util.List;

public class SimpleSingleSelectionAdapter extends DataAdapter<String> {

	private OnItemClickListener listener;

	private int indexSelected;

	public SimpleSingleSelectionAdapter(Context ctx, List<String> objects,
			int selectedIndex) {
		super(ctx, objects);
		indexSelected = selectedIndex;
	}

	@Override
	public View getTheView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.a_select_dialog_singlechoice, null);
			viewHolder.label = (CheckedTextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String info = getItem(position);
		viewHolder.label.setText(info);
		// The check mark is worked out again from indexSelected on each bind, so a recycled row
		// does not keep the previous row's mark.
		viewHolder.label.setChecked(indexSelected == position);
		// The adapter does not call notifyDataSetChanged after a tap, so rows already on screen
		// show the new check mark only when they are bound again.
		viewHolder.label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (indexSelected != position) {
					indexSelected = position;
					// A listener is optional; without one, only the stored index changes.
					if (listener != null) {
						listener.onClick(position);
					}
				}
			}

		});

		return convertView;
	}

	public OnItemClickListener getOnItemClickListener() {
		return listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public static final class ViewHolder {
		CheckedTextView label;
	}

	public interface OnItemClickListener {
		void onClick(int position);
	}
}
