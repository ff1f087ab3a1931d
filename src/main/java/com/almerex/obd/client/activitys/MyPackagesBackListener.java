/*
 * Finishes the purchased-packages list activity and returns to whatever screen started it.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 我的套餐标题栏的返回
 */
public class MyPackagesBackListener implements View.OnClickListener {
	private final MyDiscountPackagesActivity activity;

	public MyPackagesBackListener(MyDiscountPackagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
