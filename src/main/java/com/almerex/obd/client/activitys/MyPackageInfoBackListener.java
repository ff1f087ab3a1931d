/*
 * Closes the purchased-package detail activity and returns to whatever screen opened it, without
 * setting a result.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 已购套餐标题栏的返回
 */
public class MyPackageInfoBackListener implements View.OnClickListener {
	private final MyDiscountPackageInfoActivity activity;

	public MyPackageInfoBackListener(MyDiscountPackageInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
