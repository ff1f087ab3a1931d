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
	private final TotalHaoYouFeiFragment f;

	HaoYouFeiQueryCallback(TotalHaoYouFeiFragment fragment, Context context, String date) {
		super(context, date);
		f = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		String zongYouFei = data.getString("zongYouFei");
		fill(trips, "youfei", f.first, f.options, TotalHaoYouFeiFragment.LABLE_TEXT1);
		f.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, f.getActivity());
		chart.setData(f.first, null, null, null, f.options, (f.isCurrent ? f.ss : f.ss1) + "月 日耗油费统计柱图", 4);
		f.relativeLayout.addView(chart.getChartView("日耗油费(元)", 30, trips.length()));
		f.mouthHaoFei.setText(zongYouFei + "元");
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
