/*
 * Closes ViolationActivity when its back button is tapped.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 返回：关闭 ViolationActivity
 */
class ViolationBackListener implements View.OnClickListener {
	private final ViolationActivity activity;

	ViolationBackListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
