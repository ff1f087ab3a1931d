/*
 * Keeps decoded bitmaps in one process-wide LRU map keyed by string, sized in kilobytes so that
 * large images push out more entries.
 */
package com.almerex.obd.client.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存（单例，线程安全），容量为可用内存的八分之一。
 */
public class ImageCache {

	private static final ImageCache INSTANCE = new ImageCache();

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The budget is one eighth of the heap limit, in KB: a 256 MB heap gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size is counted in KB to match maxKb, so a bitmap under 1 KB counts as 0.
				return value.getByteCount() / 1024;
			}
		};
	}

	public static ImageCache getInstance() {
		return INSTANCE;
	}

	public Bitmap get(String key) {
		// Null keys and null bitmaps are filtered here because LruCache rejects nulls.
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
