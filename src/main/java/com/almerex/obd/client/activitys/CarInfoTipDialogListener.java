/*
 * Confirm handler for BottomTabActivity's prompt about incomplete car info. It cancels the dialog
 * and opens UpdateCarTypeActivity.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;

import com.almerex.obd.client.view.ConfirmDialog;

/**
 * 车辆信息不全的提示：确定后关闭提示，打开车型设置。
 */
class CarInfoTipDialogListener implements ConfirmDialog.OnConfirmDialogListener {
	private final BottomTabActivity owner;
	private final ConfirmDialog dialog;

	CarInfoTipDialogListener(BottomTabActivity owner, ConfirmDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		dialog.cancel();
		// A fresh intent is built on every confirm, and no result is expected back.
		owner.startActivity(new Intent(owner, UpdateCarTypeActivity.class));
	}
}
