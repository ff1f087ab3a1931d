/*
 * Thin wrappers over android.util.Log, one per level. Every path goes through text, so a null
 * message is logged as the word null.
 */
package com.almerex.obd.client.utils;

import android.util.Log;

/**
 * 日志工具；msg 可以为 null。
 */
public class LogUtil {

	private LogUtil() {
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void v(String tag, String msg) {
		Log.v(tag, text(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
	}

	/**
	 * The long-named methods are aliases: debug and log go to d, info to i, warning to w, and
	 * error to e.
	 */
	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warning(String tag, String msg) {
		w(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, String detail) {
		// Joins the message and the detail with a colon, each null shown as null: "query failed"
		// and "timeout" give "query failed: timeout".
		e(tag, text(msg) + ": " + text(detail));
	}
}
