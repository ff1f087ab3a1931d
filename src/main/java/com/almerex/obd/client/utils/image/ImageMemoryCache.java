package com.almerex.obd.client.utils.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，最多保存 maxCount 张。
 */
public class ImageMemoryCache {

	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(int maxCount) {
		cache = new LruCache<String, Bitmap>(maxCount);
	}
}
