/*
 * Toggles the fragment's arc view between normal size and 1.25 times, scaling both axes together.
 */
package com.almerex.obd.client.activitys.fragment;

import android.view.View;

/**
 * 缩放按钮：里程表在原大小与放大之间切换
 */
class ScaleClickListener implements View.OnClickListener {
	private final MaintenanceFragment fragment;

	ScaleClickListener(MaintenanceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The exact comparison with 1f means any other current scale, whether 1.25 or not, is
		// reset to 1.
		float scale = fragment.arc.getScaleX() == 1f ? 1.25f : 1f;
		fragment.arc.setScaleX(scale);
		fragment.arc.setScaleY(scale);
	}
}
