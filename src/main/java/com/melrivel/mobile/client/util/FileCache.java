package com.melrivel.mobile.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，保存在 SD 卡上；SD 卡不可用时不读不写
 */
public class FileCache {

	private static FileCache instance;

	private FileCache() {
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * 缓存目录，SD 卡不可用时为 null
	 */
	private File getCacheDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "melrivel/cache");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * 读取缓存的图片，没有时返回 null
	 */
	public Bitmap getBitmap(String name) {
		File dir = getCacheDir();
		if (dir == null) {
			return null;
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 将图片数据写入缓存
	 */
	public void writeBitmapIntoSd(byte[] data, String name) {
		File dir = getCacheDir();
		if (dir == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
