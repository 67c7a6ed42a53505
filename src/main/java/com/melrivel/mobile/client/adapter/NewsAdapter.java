/*
 * Binds News items to rows of the find_item_style layout, showing the title and description and
 * loading the item's image into the row's ImageView. Rows are recycled with a ViewHolder kept as
 * the view tag. An image load is started on every bind, including when a recycled row is bound
 * again, each with a new AsyncBitmapLoader and a new BitmapCacheHis.
 */
package com.melrivel.mobile.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.News;
import com.melrivel.mobile.client.net.AsyncBitmapLoader;
import com.melrivel.mobile.client.util.BitmapCacheHis;

import java.util.List;

public class NewsAdapter extends DataAdapter<News> {

	public NewsAdapter(Context ctx, List<News> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.find_item_style, null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.find_item_title);
            viewHolder.content = (TextView)convertView.findViewById(R.id.find_item_content);
            viewHolder.iv = (ImageView)convertView.findViewById(R.id.find_item_iv);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		// Both text fields are overwritten on every bind, so recycled rows show only the current
		// item.
		News bean = getItem(position);
		viewHolder.title.setText(bean.getTitle());
		// The load that follows gets the assets URL without an empty check, unlike HomeAdapter.
		viewHolder.content.setText(bean.getDesc());
		(new AsyncBitmapLoader()).execute(viewHolder.iv,bean.getAssets_url(),new BitmapCacheHis());
		return convertView;
	}
	
	class ViewHolder {
        TextView title;
        TextView content;
        ImageView iv;
    }
}
