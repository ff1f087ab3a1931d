/*
 * Starts a violation query with the city code, engine number and frame number taken from the
 * screen, with both inputs trimmed.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

import com.almerex.obd.client.domain.City;

/**
 * 开始查询违章：所选城市（未选时为保存的城市代码）、发动机号与车架号交给 queryViolations
 */
class QueryClickListener implements View.OnClickListener {
	private final ViolationActivity activity;

	QueryClickListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		City city = activity.selectedCity;
		// With no city picked in this session, activity.cityCode is used instead; that value is
		// passed on as is, even if it is null or empty.
		activity.queryViolations(city != null ? city.getCity_code() : activity.cityCode,
				activity.engineNoInput.getText().toString().trim(), activity.vinInput.getText().toString().trim());
	}
}
