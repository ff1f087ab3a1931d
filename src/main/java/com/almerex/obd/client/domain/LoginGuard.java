/*
 * Shows a modal two-button dialog on the given Activity. Only the positive button acts: it starts
 * LoginActivity from that same Activity, while the negative button just closes the dialog. The
 * other three methods forward to promptLogin unchanged, so they all behave identically.
 */
package com.almerex.obd.client.domain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.almerex.obd.client.activitys.LoginActivity;

/**
 * 游客点了会员功能：提示登录，确定后打开登录界面。四个名字是同一个入口。
 */
public class LoginGuard {

	public static void promptLogin(final Activity activity) {
		// This builds and shows a dialog, so it must run on the main thread with an Activity that
		// is still showing. The activity parameter is final so the click listener can capture it.
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("该功能需要登录后使用，是否现在登录？")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static void showLogin(Activity activity) {
		promptLogin(activity);
	}

	public static void requireLogin(Activity activity) {
		promptLogin(activity);
	}

	public static void checkLogin(Activity activity) {
		promptLogin(activity);
	}
}
