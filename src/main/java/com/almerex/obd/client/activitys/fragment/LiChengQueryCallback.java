/*
 * Draws one month of daily mileage. It reads the month total and daily average, fills the bar
 * values and labels from each day's "licheng", replaces the chart, and shows both figures in km.
 * done passes the neighbouring months on and closes the dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the daily mileage page.
 */
class LiChengQueryCallback extends MonthChartCallback {
	private final TotalLiChengFragment fragment;

	LiChengQueryCallback(TotalLiChengFragment fragment, Context context, String date) {
		super(context, date);
		this.fragment = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		// Both totals are read before the chart is touched, so a missing key keeps the old chart.
		// The base class still calls done.
		String zongLiCheng = data.getString("zongLiCheng");
		String pingJunLiCheng = data.getString("pingJunLiCheng");
		fill(trips, "licheng", fragment.first, fragment.options, TotalLiChengFragment.LABLE_TEXT1);
		fragment.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, fragment.getActivity());
		chart.setData(fragment.first, null, null, null, fragment.options, (fragment.isCurrent ? fragment.ss : fragment.chosenMonth) + "月 日里程统计柱图", 2);
		// The y axis step here is 50; the fuel cost page uses 30.
		fragment.relativeLayout.addView(chart.getChartView("日里程(公里)", 50, trips.length()));
		fragment.liChengMouth.setText(zongLiCheng + " KM");
		fragment.liChengDay.setText(pingJunLiCheng + " KM");
	}

	@Override
	void done() {
		fragment.beforeMonth = beforeMonth;
		fragment.nextMonth = nextMonth;
		// The listener is optional and is only told when one is set.
		if (fragment.dateRangeListener != null) {
			fragment.dateRangeListener.onDateRangeChanged(beforeMonth, nextMonth);
		}
		fragment.dailog.dismiss();
	}
}
