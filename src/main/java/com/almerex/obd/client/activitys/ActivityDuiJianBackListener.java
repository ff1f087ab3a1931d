/*
 * Click listener for the back button on the prize-exchange title bar. It only finishes the
 * activity it was built with.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 奖品兑换标题栏的返回
 */
public class ActivityDuiJianBackListener implements View.OnClickListener {
	private final ActivityDuiJianActivity activity;

	public ActivityDuiJianBackListener(ActivityDuiJianActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
