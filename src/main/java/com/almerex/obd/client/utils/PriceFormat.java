/*
 * Formats a signed integer amount in fen as yuan with two decimals, using ASCII digits.
 */
package com.almerex.obd.client.utils;

import java.util.Locale;

/**
 * 价格以分为单位，显示为元，保留两位小数，如 1250 → "￥12.50"。
 */
public class PriceFormat {

	private PriceFormat() {
	}

	public static String format(int price) {
		String sign = price < 0 ? "-" : "";
		// Widened to long before abs so that Integer.MIN_VALUE does not stay negative. For
		// example, -5 gives -￥0.05.
		long fen = Math.abs((long) price);
		return String.format(Locale.US, "%s￥%d.%02d", sign, fen / 100, fen % 100);
	}
}
