/*
 * Holds the new OBD number chosen before the prompt opened. Confirming dismisses the dialog first
 * and then calls bindObdNum with that number.
 */
package com.almerex.obd.client.activitys;

import com.almerex.obd.client.view.ConfirmDialog;

/** Confirmed change of the bound OBD number: closes the prompt and binds the new number. */
class ObdEditConfirmListener implements ConfirmDialog.OnConfirmDialogListener {
	private final MyObdDeviceActivity activity;
	private final String obdNum;
	private final ConfirmDialog dialog;

	ObdEditConfirmListener(MyObdDeviceActivity activity, String obdNum, ConfirmDialog dialog) {
		this.activity = activity;
		this.obdNum = obdNum;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		dialog.dismiss();
		activity.bindObdNum(obdNum);
	}
}
