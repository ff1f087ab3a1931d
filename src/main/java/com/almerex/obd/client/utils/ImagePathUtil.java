/*
 * Derives a car's avatar file names under external storage, creating the shared directory on every
 * lookup. It also reports whether any network is connected.
 */
package com.almerex.obd.client.utils;

import java.io.File;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 头像文件路径。拍照路径为绝对路径；裁剪后的头像路径相对于外部存储根目录。
 */
public class ImagePathUtil {

	private static final String DIR = "obd/head";

	private ImagePathUtil() {
	}

	private static String dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		dir.mkdirs();
		// Returns the relative name rather than the created File, so each caller chooses whether
		// to prefix the storage root.
		return DIR;
	}

	public static String getPhotoPath(String carid) {
		// Absolute path: carid 7 gives <storage root>/obd/head/7_photo_h.jpg.
		return new File(Environment.getExternalStorageDirectory(), dir() + "/" + carid + "_photo_h.jpg").getPath();
	}

	public static String getCropPath(Context context, String carid) {
		// Relative path: carid 7 gives obd/head/7_photo_h_corp.jpg. The context is never read.
		return dir() + "/" + carid + "_photo_h_corp.jpg";
	}

	/** 已裁剪的头像，与 getCropPath 同一文件。 */
	public static String getImagePath(Context context, String carid) {
		return getCropPath(context, carid);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when the connectivity service is absent or no network is active.
		return info != null && info.isConnected();
	}
}
