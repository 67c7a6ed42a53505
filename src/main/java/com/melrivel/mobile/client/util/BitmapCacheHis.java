/*
 * Loads bitmaps for image URLs through three tiers: live soft references in memory, then FileCache
 * on disk, then an HTTP GET whose result is written to FileCache and added to memory. All tiers
 * share one key, the last "/"-separated segment of the URL, so two URLs ending in the same file
 * name share one entry. Every soft reference is registered with one queue, and cleanCache drops
 * the map entries that the queue hands back; it runs before every insert and at the start of
 * clearCache.
 */
package com.melrivel.mobile.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class BitmapCacheHis {

	// 有效软引用集合
	private Hashtable<String, MySoftRef> hashRefs;

	private FileCache localCache;
	
	// 软引用队列
	private ReferenceQueue<Bitmap> q;

	public BitmapCacheHis() {
		super();
		this.localCache = FileCache.getInstance();
		hashRefs = new Hashtable<String, BitmapCacheHis.MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	/**
	 * 增加Bitmap软引用
	 * @param bmp
	 * @param key
	 */
	private void addCacheBitmap(Bitmap bmp, String key) {
		//先清除引用池
		cleanCache();
		// Registering with the shared queue q is what lets cleanCache find this entry again once
		// the collector clears the bitmap.
		MySoftRef ref = new MySoftRef(bmp, q, key);
		hashRefs.put(key, ref);
	}

	
	/**
	 * 获取Bitmap
	 * 1.从软引用中获取
	 * 2.从本地文件中获取
	 * 3.访问网络获取
	 * @param imageUrl
	 */
	public Bitmap getBitmap(String imageUrl) {

		Bitmap bmp = null;

		String[] imageName = imageUrl.split("\\/");
		
		int index = imageName.length - 1;
		
		if (hashRefs.containsKey(imageName[index])) {

			MySoftRef ref = hashRefs.get(imageName[index]);
			// A cleared reference returns null here, which falls through to the file tier just
			// like a miss.
			bmp = ref.get();
		}

		// 如果软引用为空不存在。则从文件缓存中读取
		if (bmp == null) {

			// 如果读取有图片，则增加软引用
			bmp = localCache.getBitmap(imageName[index]);
			if (bmp != null)
				addCacheBitmap(bmp, imageName[index]);
		}
		//如果文件缓存中也没拿到
		if (bmp == null) {
			// 在网络读取
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				http.setConnectTimeout(30000);// 连接时间30s
				http.setReadTimeout(30000);// 读取时间30s
				http.setRequestMethod("GET");
				http.connect();

				// Any status other than 200 leaves bmp null, and nothing is cached.
				if (http.getResponseCode() == 200) {
					InputStream is = http.getInputStream();
					// 转换成bitmap
					bmp = BitmapFactory.decodeStream(is);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The downloaded image is re-encoded as PNG, so the file tier stores PNG bytes
					// whatever format was downloaded.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] in = bos.toByteArray();

					// 存储到本地文件缓存
					localCache.writeBitmapIntoSd(in, imageName[index]);

					// 增加软引用集合
					addCacheBitmap(bmp, imageName[index]);
				}
				http.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	/**
	 *  清除已被回收的软引用对应的MAP项
	 */
	private void cleanCache() {
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {			
			Bitmap bm = ref.get();
			if (bm != null && !bm.isRecycled())
				bm.recycle();
			
			hashRefs.remove(ref._key);
		}
	}

	/**
	 * 清除cache
	 */
	public void clearCache() {
		// Every bitmap still reachable is recycled, so callers must not draw bitmaps they got from
		// this cache earlier.
		cleanCache();
		
	    Iterator<Map.Entry<String, MySoftRef>> iterator = hashRefs.entrySet().iterator();
	    
		while(iterator.hasNext()){
	        Map.Entry<String, MySoftRef> entry = iterator.next();
	        MySoftRef ms = entry.getValue();
	        Bitmap bm = ms.get();
	            if (bm != null && !bm.isRecycled())
	                bm.recycle();
	        }
		hashRefs.clear();
		Log.i("clear_map", ""+hashRefs.size());
		System.gc();
		System.runFinalization();
	}

	/**
	 * 继承 SoftReference，使得每一个实例都具有可识别的标识。
	 * 
	 */
	private class MySoftRef extends SoftReference<Bitmap> {
		/**
		 * The key lets cleanCache remove the matching map entry when only the dequeued reference
		 * is left.
		 */
		private String _key = "";

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}

	}
}
