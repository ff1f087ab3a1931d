/*
 * Handles key presses in the refund dialog.
 */
package com.almerex.obd.client.activitys;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 退款确认框的按键：搜索键不关闭对话框，其余按键照常
 */
public class RefundDialogKeyListener implements DialogInterface.OnKeyListener {
	private final MyDiscountPackageInfoActivity activity;

	public RefundDialogKeyListener(MyDiscountPackageInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the key. That happens only for the search key while the activity
		// is still open; once it is finishing, the search key is passed on like any other key.
		return keyCode == KeyEvent.KEYCODE_SEARCH && !activity.isFinishing();
	}
}
