/*
 * Finishes the package detail activity from its title bar and returns to whatever screen started
 * it, such as the package list.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 套餐详情标题栏的返回
 */
public class PackageInfoBackListener implements View.OnClickListener {
	private final DiscountPackageInfoActivity activity;

	public PackageInfoBackListener(DiscountPackageInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
