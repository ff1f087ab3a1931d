/*
 * Click listener on the city field of the violation page. It starts the province picker for a
 * result.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.view.View;

/**
 * 点击城市一栏：先选省份，再在 CityActivity 中选城市，结果回到 ViolationActivity.onActivityResult
 */
class CityClickListener implements View.OnClickListener {
	private final ViolationActivity activity;

	CityClickListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Request code 1 is what ViolationActivity has to match when the result comes back.
		activity.startActivityForResult(new Intent(activity, ProvinceActivity.class), 1);
	}
}
