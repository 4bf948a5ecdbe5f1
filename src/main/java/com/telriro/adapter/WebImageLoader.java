/*
 * Builds the Volley queue and image loader on the first call and returns the same loader on every
 * later call.
 */
package com.telriro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue and image loader that the adapters with web pictures share.
 */
class WebImageLoader {
	private static ImageLoader imageLoader;

	static ImageLoader get(Context context) {
		if (imageLoader == null) {
			// The application context keeps the queue from holding on to the activity that asked
			// first.
			RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
			imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				// Without sizeOf the LruCache counts entries, so it keeps the 40 most recently
				// used bitmaps.
				private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}
}
