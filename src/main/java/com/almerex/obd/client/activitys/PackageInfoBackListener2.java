package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 已购套餐标题栏的返回
 */
public class PackageInfoBackListener2 implements View.OnClickListener {
	private final MyDiscountPackageInfoActivity activity;

	public PackageInfoBackListener2(MyDiscountPackageInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
