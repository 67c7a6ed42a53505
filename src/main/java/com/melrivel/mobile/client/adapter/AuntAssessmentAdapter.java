/*
 * Binds Comments items to rows of the assessment_item_style layout, showing the score as text and
 * as a read-only rating bar, plus the description and time. Rows are recycled, and a ViewHolder
 * kept as the view tag saves the view lookups for reused rows.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.Comments;

import java.util.List;

public class AuntAssessmentAdapter extends DataAdapter<Comments> {

	public AuntAssessmentAdapter(Context ctx, List<Comments> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            // Needs an Activity as context; inflating with a null parent ignores the layout root's
            // own layout parameters.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.assessment_item_style, null);
            viewHolder.num = (TextView)convertView.findViewById(R.id.assessment_item_num);
            viewHolder.content = (TextView)convertView.findViewById(R.id.assessment_item_content);
            viewHolder.time = (TextView)convertView.findViewById(R.id.assessment_item_time);
            viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.assessment_item_ratingBar);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Comments bean = getItem(position);
		// The score string is shown as is with the 分 suffix, so "4.5" becomes "4.5分".
		viewHolder.num.setText(bean.getScore() + "分");
		viewHolder.content.setText(bean.getDescription());
		viewHolder.time.setText(bean.getAdd_time());
		// The same score string is parsed for the stars; a non-numeric score throws
		// NumberFormatException and a null one NullPointerException, which fails the whole row.
		viewHolder.ratingBar.setRating(Float.parseFloat(bean.getScore()));
		// Returning true consumes every touch, so the user cannot change the displayed rating.
		viewHolder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return convertView;
	}
	
	class ViewHolder {
        TextView num;
        TextView content;
        TextView time;
        RatingBar ratingBar;
    }
}
