/*
 * Shows a toast from either a string or a string resource id, with the caller choosing the
 * duration. Like any Toast, it must be called on a thread with a Looper.
 */
package com.almerex.obd.client.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private ToastUtil() {
	}

	/** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showRes(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
