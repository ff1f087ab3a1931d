/*
 * Handles the month reply for the four-events page. show passes each event key with its array to
 * fill, then rebuilds the chart as type 6 with four series. done copies the neighbouring months
 * into the fragment, tells the date listener and closes the loading dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the four harsh events page.
 */
class SiJiQueryCallback extends MonthChartCallback {
	private final TotalSiJiFragment fragment;

	SiJiQueryCallback(TotalSiJiFragment fragment, Context context, String date) {
		super(context, date);
		this.fragment = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		// The series order matches BarChart's colour order: acceleration, deceleration, turning,
		// braking.
		fill(trips, "jijiasu", fragment.jiaSuValues, fragment.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jijiansu", fragment.jianSuValues, fragment.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jizhuanwan", fragment.zhuanWanValues, fragment.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jishache", fragment.sheChaValues, fragment.options, TotalSiJiFragment.LABLE_TEXT1);
		// The old chart is removed first so only one is ever shown.
		fragment.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, fragment.getActivity());
		// The title month is ss for the current month and chosenMonth otherwise.
		chart.setData(fragment.jiaSuValues, fragment.jianSuValues, fragment.zhuanWanValues, fragment.sheChaValues, fragment.options, (fragment.isCurrent ? fragment.ss : fragment.chosenMonth) + "月 四急数据趋势图", 6);
		// The y axis reaches at least 20, with one bar group per entry in trips.
		fragment.relativeLayout.addView(chart.getChartView("四急次数(次)", 20, trips.length()));
	}

	@Override
	void done() {
		// Stored so the fragment's month arrows step from the range this reply reported.
		fragment.beforeMonth = beforeMonth;
		fragment.nextMonth = nextMonth;
		if (fragment.dateRangeListener != null) {
			fragment.dateRangeListener.onDateRangeChanged(beforeMonth, nextMonth);
		}
		fragment.dailog.dismiss();
	}
}
