/*
 * Runs when the refund dialog is confirmed. It closes the dialog and then asks the activity to
 * submit the refund.
 */
package com.almerex.obd.client.activitys;

import com.almerex.obd.client.view.ConfirmDialog;

/**
 * 确认退款：关闭对话框并提交退款申请
 */
public class RefundConfirmListener implements ConfirmDialog.OnConfirmDialogListener {
	private final MyDiscountPackageInfoActivity activity;
	private final ConfirmDialog dialog;

	public RefundConfirmListener(MyDiscountPackageInfoActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		// The dialog is dismissed before the request starts, so it can't be confirmed twice while
		// the request is running.
		dialog.dismiss();
		activity.applyRefund();
	}
}
