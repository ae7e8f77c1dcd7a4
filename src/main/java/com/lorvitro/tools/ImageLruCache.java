/*
 * Bitmap LRU cache whose capacity and entry sizes are both counted in kilobytes.
 */
package com.lorvitro.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * [功能描述]:图片内存缓存，大小为应用可用内存的1/8（单位KB）
 */
public class ImageLruCache extends LruCache<String, Bitmap> {

	public ImageLruCache(Context context) {
		super(getCacheSize(context));
	}

	private static int getCacheSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes; times 1024 gives KB, then divided by 8. For example, 64
		// MB gives 8192 KB.
		return am.getMemoryClass() * 1024 / 8;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// This must use the same unit as the capacity; integer division counts a bitmap under 1 KB
		// as 0.
		return bitmap.getByteCount() / 1024;
	}
}
