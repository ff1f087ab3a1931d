/*
 * Declares a type whose only member is a constructor that keeps nothing from maxCount.
 */
package com.almerex.obd.client.utils.image;

/**
 * 内存图片缓存：ImageCacheUtil 只建出它，不读不写，所以它不存东西。
 */
public class ImageMemoryCache {

	public ImageMemoryCache(int maxCount) {
	}
}
