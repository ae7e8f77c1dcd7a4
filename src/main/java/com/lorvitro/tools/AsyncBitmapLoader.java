/*
 * Loads images by URL. On a memory hit the callback runs at once on the caller's thread. On a miss
 * the image is downloaded on a new thread and the callback runs on the main thread.
 */
package com.lorvitro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * [功能描述]:异步加载网络图片，已加载的图片按url保存在内存中
 */
public class AsyncBitmapLoader {

	/**
	 * Guarded by synchronized blocks, because download threads write to it while the calling
	 * thread reads it.
	 */
	private final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(String tag, Context context, final ImageView imageView, final String url,
			final ImageCallBack callback) {
		Bitmap cached;
		synchronized (imageCache) {
			cached = imageCache.get(url);
		}
		// A cached bitmap goes straight to the callback on the calling thread, before this method
		// returns.
		if (cached != null) {
			callback.imageLoad(imageView, cached);
			return;
		}
		// Each miss starts its own thread, so two requests for the same URL made before either
		// finishes both download it.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Failed downloads are not cached, so a later call for that URL tries again.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(url, bitmap);
					}
				}
				// The callback runs on the main looper even when bitmap is null, so callbacks must
				// handle a failed load.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Returns null on any exception, including a timeout after 10 seconds of connecting or
	 * reading. decodeStream can also yield null when the data is not an image.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
