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
	private final TotalLiChengFragment f;

	LiChengQueryCallback(TotalLiChengFragment fragment, Context context, String date) {
		super(context, date);
		f = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		String zongLiCheng = data.getString("zongLiCheng");
		String pingJunLiCheng = data.getString("pingJunLiCheng");
		fill(trips, "licheng", f.first, f.options, TotalLiChengFragment.LABLE_TEXT1);
		f.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, f.getActivity());
		chart.setData(f.first, null, null, null, f.options, (f.isCurrent ? f.ss : f.ss1) + "月 日里程统计柱图", 2);
		f.relativeLayout.addView(chart.getChartView("日里程(公里)", 50, trips.length()));
		f.liChengMouth.setText(zongLiCheng + " KM");
		f.liChengDay.setText(pingJunLiCheng + " KM");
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
