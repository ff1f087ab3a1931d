/*
 * Date and time helpers. They format decimal hours as Chinese hour and minute text, turn a
 * timestamp into a relative "ago" phrase, and build the current or a shifted time as "yyyy-MM-dd
 * HH:mm:ss" or "yyyy-MM-dd" strings. Shifted times come from Calendar.add and are then assembled
 * by the zero-padding getTimeStr helpers.
 */
package com.almerex.obd.client.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Timer {

	public static final String FORMAT_NORMAL = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The value is rounded to two decimals. The integer part is the hours, and the two fraction
	 * digits are hundredths of an hour, turned into minutes by *60/100. For 1.5, "1.50" gives 1
	 * hour and 50*60/100 = 30 minutes, "1小时30分钟". 0.004 rounds to "0.00" and returns "未知".
	 */
	public static String formateHour(double time) {
		String hourStr = "";
		String timerStr = String.format("%.2f", time);
		int hour = Integer.parseInt(timerStr.split("\\.")[0]);
		int minute = Integer.parseInt(timerStr.split("\\.")[1]);

		String minuteStr = "";
		if (hour != 0) {
			hourStr = hour + "小时";
		}
		if (minute != 0) {
			minuteStr = minute * 60 / 100 + "分钟";
		}
		if (hourStr.equals("") && minuteStr.equals("")) {
			return "未知";
		}
		return hourStr + minuteStr;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getFriendlyTime(String time) {
		if (time == null || time.equals(""))
			return "未知时间";
		String ret = "未知时间";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(time);
			int secondsAgo = (int) ((System.currentTimeMillis() - d.getTime()) / 1000);

			// The buckets use fixed lengths: a month is 30 days (2592000 s) and a year is 12 such
			// months (31104000 s). So 90000 seconds gives "1天前" and 40 days gives "1月前".
			if (secondsAgo > 0 && secondsAgo < 60) {
				ret = 1 + "分钟前";
			} else if (secondsAgo >= 60 && secondsAgo < 3600) {
				ret = secondsAgo / 60 + "分钟前";
			} else if (secondsAgo >= 3600 && secondsAgo < 86400) {
				ret = secondsAgo / 3600 + "小时前";
			} else if (secondsAgo >= 86400 && secondsAgo < 2592000) { // 86400 * 30
				ret = secondsAgo / 86400 + "天前";
			} else if (secondsAgo >= 2592000 && secondsAgo < 31104000) {
				ret = secondsAgo / 2592000 + "月前";
			} else {
				ret = secondsAgo / 31104000 + "年前";
			}
		} catch (ParseException e) {
			// A time that does not parse prints the stack trace and returns "未知时间".
			e.printStackTrace();
		}
		return ret;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDate(String timestr, String format) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sDateFormat.parse(timestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date d) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(d);
	}

	public static String getNowTimeMinute(int n) {
		Calendar calendar = new GregorianCalendar();
		// add carries over into the larger fields and accepts a negative n to move back, so adding
		// 90 minutes at 23:00 gives 00:30 on the next day.
		calendar.add(Calendar.MINUTE, n);
		int y = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month number.
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int mi = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		return getTimeStr(y, m, d, h, mi, s);
	}

	public static String getNowTimeHour(int n) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.HOUR_OF_DAY, n);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int mi = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		return getTimeStr(y, m, d, h, mi, s);
	}

	public static String getNowTimeDay(int n) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, n);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int mi = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		return getTimeStr(y, m, d, h, mi, s);
	}

	/**
	 * Applies the same day shift as getNowTimeDay but returns only the date part.
	 */
	public static String getNowDate(int n) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, n);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		return getTimeStr(y, m, d);
	}

	/**
	 * Pads month, day, hour, minute and second to two digits but leaves the year unpadded. Fields
	 * 3, 7, 9, 5 and 0 give "-03-07 09:05:00" after the year.
	 */
	private static String getTimeStr(int y, int m, int d, int h, int mi, int s) {
		String ys = "" + y;
		String ms = "" + m;
		String ds = "" + d;
		String hs = "" + h;
		String mis = "" + mi;
		String ss = "" + s;

		if (m < 10) {
			ms = "0" + ms;
		}
		if (d < 10) {
			ds = "0" + ds;
		}
		if (h < 10) {
			hs = "0" + hs;
		}
		if (mi < 10) {
			mis = "0" + mis;
		}
		if (s < 10) {
			ss = "0" + ss;
		}

		return ys + "-" + ms + "-" + ds + " " + hs + ":" + mis + ":" + ss;
	}

	private static String getTimeStr(int y, int m, int d) {
		String ys = "" + y;
		String ms = "" + m;
		String ds = "" + d;

		if (m < 10) {
			ms = "0" + ms;
		}
		if (d < 10) {
			ds = "0" + ds;
		}

		return ys + "-" + ms + "-" + ds;
	}

}
