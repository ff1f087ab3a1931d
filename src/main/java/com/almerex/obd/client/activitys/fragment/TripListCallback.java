/*
 * Handles the month reply for the fuel-per-100-km page. show passes the avgyouhao values to fill,
 * rebuilds a single-series type 5 chart and shows the month's average. done copies the
 * neighbouring months into the fragment, tells the date listener and closes the loading dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the fuel-per-100-km page.
 */
class TripListCallback extends MonthChartCallback {
	private final JunHaoFragment fragment;

	TripListCallback(JunHaoFragment fragment, Context context, String date) {
		super(context, date);
		this.fragment = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		// Read first: a missing key throws before the old chart is removed, so the page keeps its
		// previous content.
		String baiGongLiYouHao = data.getString("baiGongLiYouHao");
		fill(trips, "avgyouhao", fragment.first, fragment.options, JunHaoFragment.LABLE_TEXT1);
		fragment.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, fragment.getActivity());
		chart.setData(fragment.first, null, null, null, fragment.options, (fragment.isCurrent ? fragment.ss : fragment.chosenMonth) + "月 百公里油耗趋势图", 5);
		// The y axis reaches at least 20 litres, with one bar per entry in trips.
		fragment.relativeLayout.addView(chart.createView("百公里油耗(升/百公里)", 20.0, trips.length()));
		fragment.junHao.setText(baiGongLiYouHao + "L/100KM");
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
