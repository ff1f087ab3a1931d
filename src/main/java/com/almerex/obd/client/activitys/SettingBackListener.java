/*
 * Closes the settings screen when its back button is tapped.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

class SettingBackListener implements View.OnClickListener {
	private final MySettingActivity activity;

	SettingBackListener(MySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
