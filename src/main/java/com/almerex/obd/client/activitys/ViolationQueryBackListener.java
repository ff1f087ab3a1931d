/*
 * Closes the violation result screen when its back button is tapped.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 返回：关闭 ViolationQueryActivity
 */
class ViolationQueryBackListener implements View.OnClickListener {
	private final ViolationQueryActivity activity;

	ViolationQueryBackListener(ViolationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
