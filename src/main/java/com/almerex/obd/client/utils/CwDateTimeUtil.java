/*
 * Formats Dates to strings and parses strings back, building a new SimpleDateFormat on each call,
 * and measures the gap between two Dates.
 */
package com.almerex.obd.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CwDateTimeUtil {

	public static final String FORMAT_NORMAL = "yyyy-MM-dd HH:mm:ss";
	
	public static String formatDate(Date d) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    return sDateFormat.format(d);
	}

	/**
	 * Returns "" instead of throwing when the pattern is invalid or d is null.
	 */
	public static String formatDate(Date d, String pattern) {
		String s = "";
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		    s = sDateFormat.format(d);
		} catch(Exception e) {
			
		}
	    return s;
	}
	
	/**
	 * Returns null when timeStr does not match format.
	 */
	public static Date getDate(String timeStr, String format) {
	    SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
	    Date date = null;
	    try {
	      date = sDateFormat.parse(timeStr);
	    } catch (ParseException e) {}
	    return date;
	}
	
	/**
	 * The result is in milliseconds and is negative when end comes before begin.
	 */
	public static long getStep(Date begin, Date end) {
	    return end.getTime() - begin.getTime();
	}

}
