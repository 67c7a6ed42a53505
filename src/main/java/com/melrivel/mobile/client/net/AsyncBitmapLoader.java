/*
 * Gets a bitmap through BitmapCacheHis.getBitmap off the UI thread and shows it in an ImageView.
 * execute takes, in order, the ImageView, the image url (trimmed) and the cache. A null bitmap
 * leaves the view unchanged.
 */
package com.melrivel.mobile.client.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melrivel.mobile.client.util.BitmapCacheHis;

public class AsyncBitmapLoader extends AsyncTask<Object,Void, Bitmap> {
	public ImageView image=null;
	public BitmapCacheHis cache;

	@Override
	protected Bitmap doInBackground(Object... params) {
		image=(ImageView) params[0];
		String imageUrl=((String) params[1]).trim();
		cache=(BitmapCacheHis) params[2];
		return loadImages(imageUrl);
	}

	private Bitmap loadImages(String imagePath){
		Bitmap bitmap=cache.getBitmap(imagePath);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result){
		if(result!=null){
			try{
				image.setImageBitmap(result);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
