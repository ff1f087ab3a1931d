/*
 * Forwards a tap to the maintenance fragment's yuYue and holds no state of its own.
 */
package com.almerex.obd.client.activitys.fragment;

import android.view.View;

/**
 * "预约"：预约保养
 */
class ReserveClickListener implements View.OnClickListener {
	private final MaintenanceFragment fragment;

	ReserveClickListener(MaintenanceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.yuYue();
	}
}
