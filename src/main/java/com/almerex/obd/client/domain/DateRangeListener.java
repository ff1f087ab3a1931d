/*
 * A single callback that delivers both the earlier and the later date in one call.
 */
package com.almerex.obd.client.domain;

/**
 * Told by a chart page's answer which months lie before and after the one shown ("yyyy-MM-dd"
 * dates), so the month arrows can step to them.
 */
public interface DateRangeListener {
	void onDateRangeChanged(String startDate, String endDate);
}
