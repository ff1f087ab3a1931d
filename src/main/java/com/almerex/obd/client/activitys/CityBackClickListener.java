/*
 * Back-button listener that finishes CityActivity, returning to the screen that started it.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 返回：关闭 CityActivity
 */
class CityBackClickListener implements View.OnClickListener {
	private final CityActivity activity;

	CityBackClickListener(CityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
