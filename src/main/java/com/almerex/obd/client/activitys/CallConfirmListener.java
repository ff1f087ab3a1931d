/*
 * Confirm handler for the call prompt on GetObdDeviceActivity. It cancels the dialog, then starts
 * the intent prepared by the activity.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;

import com.almerex.obd.client.view.ConfirmDialog;

/** Confirmed call: closes the prompt and starts the call intent. */
class CallConfirmListener implements ConfirmDialog.OnConfirmDialogListener {
	private final GetObdDeviceActivity activity;
	private final ConfirmDialog dialog;
	private final Intent intent;

	CallConfirmListener(GetObdDeviceActivity activity, ConfirmDialog dialog, Intent intent) {
		this.activity = activity;
		this.dialog = dialog;
		this.intent = intent;
	}

	@Override
	public void onConfirm() {
		dialog.cancel();
		activity.startActivity(intent);
	}
}
