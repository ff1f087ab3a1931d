/*
 * Closes the trip screen MyStrokeActivity1 when its title-bar back button is tapped.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * Title back button of "我的行程": closes the screen.
 */
class StrokeBackListener implements View.OnClickListener {
	private final MyStrokeActivity1 activity;

	StrokeBackListener(MyStrokeActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
