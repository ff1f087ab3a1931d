/*
 * On confirmation, closes the dialog, has ObdApplication clear the login state, then starts
 * LoginActivity as a new task and finishes the settings screen.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;

import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.view.ConfirmDialog;

/**
 * 确定退出登录：清除登录状态，回到登录界面。
 */
class LogoutConfirmListener implements ConfirmDialog.OnConfirmDialogListener {
	private final MySettingActivity activity;
	private final ConfirmDialog dialog;

	LogoutConfirmListener(MySettingActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		dialog.cancel();
		((ObdApplication) activity.getApplication()).logout();
		Intent intent = new Intent(activity, LoginActivity.class);
		// Clearing the task drops every screen of the logged-out session, so back cannot return to
		// them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
