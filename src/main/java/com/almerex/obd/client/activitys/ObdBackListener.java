/*
 * Passes the title-bar back press to the activity's returnLast, along with the clicked view.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/** Title-bar back of the OBD device screen. */
class ObdBackListener implements View.OnClickListener {
	private final MyObdDeviceActivity activity;

	ObdBackListener(MyObdDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnLast(v);
	}
}
