/*
 * Gives the avatar URL for a car id by delegating to HeaderImagPathUtil.
 */
package com.almerex.obd.client.utils;

/**
 * 车主头像的网络地址（与 HeaderImagPathUtil.getCarHeaderUrl 相同）。
 */
public class ImageUrlUtil {

	private ImageUrlUtil() {
	}

	public static String buildImageUrl(String carid) {
		return HeaderImagPathUtil.getCarHeaderUrl(carid);
	}
}
