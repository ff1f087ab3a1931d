/*
 * Draws one month of daily fuel volume. It reads the average and total, fills the bar values and
 * labels from each day's "youhao", replaces the chart, and shows both figures in litres. done
 * passes the neighbouring months on and closes the dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the daily fuel volume page.
 */
class HaoYouQueryCallback extends MonthChartCallback {
	private final HaoYouTotalFragment fragment;

	HaoYouQueryCallback(HaoYouTotalFragment fragment, Context context, String date) {
		super(context, date);
		this.fragment = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		// Both figures are read before anything is drawn, so a missing key leaves the old chart in
		// place while done still runs.
		String pingJunYouHao = data.getString("pingJunYouHao");
		String zongYouHao = data.getString("zongYouHao");
		fill(trips, "youhao", fragment.first, fragment.options, HaoYouTotalFragment.LABLE_TEXT1);
		fragment.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, fragment.getActivity());
		// This page calls initData and createChartView with a 5.0 scale step. The other two month
		// pages call setData and getChartView instead.
		chart.initData(fragment.first, null, null, null, fragment.options, (fragment.isCurrent ? fragment.ss : fragment.chosenMonth) + "月 日耗油量统计柱图", 3);
		fragment.relativeLayout.addView(chart.createChartView("日耗油量(升)", 5.0, trips.length()));
		fragment.mouthHao.setText(zongYouHao + " L");
		fragment.dayHao.setText(pingJunYouHao + " L");
	}

	@Override
	void done() {
		fragment.beforeMonth = beforeMonth;
		fragment.nextMonth = nextMonth;
		if (fragment.dateRangeListener != null) {
			// The listener is optional and is only told when one is set.
			fragment.dateRangeListener.onDateRangeChanged(beforeMonth, nextMonth);
		}
		fragment.dailog.dismiss();
	}
}
