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
	private final TotalSiJiFragment f;

	SiJiQueryCallback(TotalSiJiFragment fragment, Context context, String date) {
		super(context, date);
		f = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		fill(trips, "jijiasu", f.first1, f.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jijiansu", f.first2, f.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jizhuanwan", f.first3, f.options, TotalSiJiFragment.LABLE_TEXT1);
		fill(trips, "jishache", f.first4, f.options, TotalSiJiFragment.LABLE_TEXT1);
		f.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, f.getActivity());
		chart.setData(f.first1, f.first2, f.first3, f.first4, f.options, (f.isCurrent ? f.ss : f.ss1) + "月 四急数据趋势图", 6);
		f.relativeLayout.addView(chart.getChartView("四急次数(次)", 20, trips.length()));
	}

	@Override
	void done() {
		f.beforeMonth = beforeMonth;
		f.nextMonth = nextMonth;
		if (f.timeInterface != null) {
			f.timeInterface.onDateRangeChanged(beforeMonth, nextMonth);
		}
		f.dailog.dismiss();
	}
}
