/*
 * Builds the image-loader options used for avatars: cache in memory and on disk, and honour the
 * EXIF orientation when decoding.
 */
package com.almerex.obd.client.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 头像显示选项：内存与磁盘缓存。
 */
public class ImageOptions {

	private ImageOptions() {
	}

	public static DisplayImageOptions create() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
