/*
 * Confirm handler for the "complete your car info" dialog: closes the dialog, then opens the car
 * type settings screen from the maintenance page.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Intent;

import com.almerex.obd.client.activitys.UpdateCarTypeActivity;
import com.almerex.obd.client.view.ConfirmDialog;

/**
 * "请您完善车辆信息"确认后关闭对话框，打开车型设置
 */
class CarInfoDialogListener implements ConfirmDialog.OnConfirmDialogListener {
	private final MaintenanceFragment fragment;
	private final ConfirmDialog dialog;

	CarInfoDialogListener(MaintenanceFragment fragment, ConfirmDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		// The dialog is dismissed before the new screen starts, so it is not left showing behind
		// it.
		dialog.dismiss();
		fragment.startActivity(new Intent(fragment.getActivity(), UpdateCarTypeActivity.class));
	}
}
