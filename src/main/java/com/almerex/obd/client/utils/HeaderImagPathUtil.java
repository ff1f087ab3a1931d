/*
 * Builds image URLs for car and admin head pictures from numeric ids, putting each id into a
 * folder named by its value modulo 1000. The car builders take an int or a numeric string. The
 * string-based and admin variants return an empty string when the id is null, holds non-digits or
 * does not parse as an int.
 */
package com.almerex.obd.client.utils;

import android.text.TextUtils;

public class HeaderImagPathUtil {

	private static String IMG_DOMAIN = "http://img.cdn-host.example/pics/obdcar/head/";
	private static String IMG_DOMAIN_ADMIN = "http://img.cdn-host.example/pics/obdDealer/adminHead/";

	/**
	 * For carId 12345 the result is IMG_DOMAIN + "345/12345/12345head.jpg". The _m and _s variants
	 * differ only in the file suffix.
	 */
	public static String getCarHeaderUrl(int carId) {
	    return IMG_DOMAIN + carId%1000 + "/" + carId + "/" + carId + "head.jpg";
	}
	
	public static String getCarHeaderUrl(String carId) {
		try {
			// isDigitsOnly throws on null, and Integer.valueOf throws on a value too large for an
			// int. The catch turns both cases into "".
			if (TextUtils.isDigitsOnly(carId)) {
				return getCarHeaderUrl(Integer.valueOf(carId));
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCarHeaderMUrl(int carId) {
		return IMG_DOMAIN + carId%1000 + "/" + carId + "/" + carId + "head_m.jpg";
	}
	
	public static String getCarHeaderMUrl(String carId) {
		try {
			if (TextUtils.isDigitsOnly(carId)) {
				return getCarHeaderMUrl(Integer.valueOf(carId));
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getCarHeaderSUrl(int carId) {
    return IMG_DOMAIN + carId%1000 + "/" + carId + "/" + carId + "head_s.jpg";
  }
	
	public static String getCarHeaderSUrl(String carId) {
		try {
			if (TextUtils.isDigitsOnly(carId)) {
				return getCarHeaderSUrl(Integer.valueOf(carId));
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getAdminHeaderUrl(String adminId) {
		try {
			if (TextUtils.isDigitsOnly(adminId)) {
				// Only the folder bucket uses the parsed number; the raw string fills the other
				// segments, so "007" yields "7/007/007head.jpg".
				return IMG_DOMAIN_ADMIN + Integer.valueOf(adminId) % 1000 + "/" + adminId + "/" + adminId + "head.jpg";
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getAdminHeaderSUrl(String adminId) {
		try {
			if (TextUtils.isDigitsOnly(adminId)) {
				return IMG_DOMAIN_ADMIN + Integer.valueOf(adminId) % 1000 + "/" + adminId + "/" + adminId + "head_s.jpg";
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getAdminHeaderMUrl(String adminId) {
		try {
			if (TextUtils.isDigitsOnly(adminId)) {
				return IMG_DOMAIN_ADMIN + Integer.valueOf(adminId) % 1000 + "/" + adminId + "/" + adminId + "head_m.jpg";
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

}
