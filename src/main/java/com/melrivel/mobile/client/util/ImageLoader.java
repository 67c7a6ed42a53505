package com.melrivel.mobile.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melrivel.mobile.client.net.AsyncBitmapLoader;

/**
 * 图片加载：先显示占位图，再经 BitmapCacheHis（内存、文件、网络）异步加载
 */
public class ImageLoader {

	private Context context;
	/** 占位图资源 */
	private int placeholderRes;
	/** 图片最大边长（像素），0 为不限制 */
	private int maxImageSize;
	/** 加载完成后是否淡入 */
	private boolean fadeInImage;
	private BitmapCacheHis cache;

	public ImageLoader(Context context, int placeholderRes) {
		this.context = context;
		this.placeholderRes = placeholderRes;
		this.cache = new BitmapCacheHis();
	}

	public ImageLoader setMaxImageSize(int maxImageSize) {
		this.maxImageSize = maxImageSize;
		return this;
	}

	public ImageLoader setFadeInImage(boolean fadeInImage) {
		this.fadeInImage = fadeInImage;
		return this;
	}

	public void get(String url, final ImageView imageView) {
		imageView.setImageResource(placeholderRes);
		new AsyncBitmapLoader() {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(scale(result));
				if (result != null && fadeInImage) {
					imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
				}
			}
		}.execute(imageView, url, cache);
	}

	/**
	 * 超过最大边长时按比例缩小
	 */
	private Bitmap scale(Bitmap bitmap) {
		if (bitmap == null || maxImageSize <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max <= maxImageSize) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width * maxImageSize / max),
				Math.max(1, height * maxImageSize / max), true);
	}
}
