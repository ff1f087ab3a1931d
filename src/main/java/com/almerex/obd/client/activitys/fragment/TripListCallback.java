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
	private final JunHaoFragment f;

	TripListCallback(JunHaoFragment fragment, Context context, String date) {
		super(context, date);
		f = fragment;
	}

	@Override
	void show(JSONObject data, JSONArray trips) throws JSONException {
		String baiGongLiYouHao = data.getString("baiGongLiYouHao");
		fill(trips, "avgyouhao", f.first, f.options, JunHaoFragment.LABLE_TEXT1);
		f.relativeLayout.removeAllViews();
		BarChart chart = new BarChart(context, f.getActivity());
		chart.setData(f.first, null, null, null, f.options, (f.isCurrent ? f.ss : f.ss1) + "月 百公里油耗趋势图", 5);
		f.relativeLayout.addView(chart.createView("百公里油耗(升/百公里)", 20.0, trips.length()));
		f.junHao.setText(baiGongLiYouHao + "L/100KM");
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
