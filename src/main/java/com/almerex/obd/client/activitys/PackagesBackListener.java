/*
 * Finishes the package list activity from its title bar without setting a result.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 套餐列表标题栏的返回
 */
public class PackagesBackListener implements View.OnClickListener {
	private final DiscountPackagesActivity activity;

	public PackagesBackListener(DiscountPackagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
