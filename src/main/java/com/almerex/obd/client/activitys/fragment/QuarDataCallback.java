package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.domain.BarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month answer for the daily fuel volume page.
 */
class QuarDataCallback extends MonthChartCallback {
	private final HaoYouTotalFragment f;

	QuarDataCallback(HaoYouTotalFragment fragment, Context context, String date) {
		super(context, date);
		f = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		String pingJunYouHao = data.getString("pingJunYouHao");
		String zongYouHao = data.getString("zongYouHao");
		fill(trips, "youhao", f.first, f.options, HaoYouTotalFragment.LABLE_TEXT1);
		f.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, f.getActivity());
		chart.initData(f.first, null, null, null, f.options, (f.isCurrent ? f.ss : f.ss1) + "月 日耗油量统计柱图", 3);
		f.relativeLayout.addView(chart.createChartView("日耗油量(升)", 5.0, trips.length()));
		f.mouthHao.setText(zongYouHao + " L");
		f.dayHao.setText(pingJunYouHao + " L");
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
