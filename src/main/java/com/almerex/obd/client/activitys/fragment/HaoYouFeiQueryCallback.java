/*
 * Draws one month of daily fuel cost. It reads the month total, fills the bar values and labels
 * from each day's "youfei", replaces the chart, and shows the total. done then hands the
 * neighbouring months to the page and its listener and closes the dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the daily fuel cost page.
 */
class HaoYouFeiQueryCallback extends MonthChartCallback {
	private final TotalHaoYouFeiFragment fragment;

	HaoYouFeiQueryCallback(TotalHaoYouFeiFragment fragment, Context context, String date) {
		super(context, date);
		this.fragment = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		// The total is read first, so a reply without it throws before the old chart is removed.
		// The base class catches the error and still calls done.
		String zongYouFei = data.getString("zongYouFei");
		fill(trips, "youfei", fragment.first, fragment.options, TotalHaoYouFeiFragment.LABLE_TEXT1);
		// The old chart is cleared so each reply leaves exactly one chart in the layout.
		fragment.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, fragment.getActivity());
		// The title uses ss for the current month and chosenMonth otherwise.
		chart.setData(fragment.first, null, null, null, fragment.options, (fragment.isCurrent ? fragment.ss : fragment.chosenMonth) + "月 日耗油费统计柱图", 4);
		fragment.relativeLayout.addView(chart.getChartView("日耗油费(元)", 30, trips.length()));
		fragment.mouthHaoFei.setText(zongYouFei + "元");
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
