package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 我的套餐标题栏的返回
 */
public class PackagesBackListener2 implements View.OnClickListener {
	private final MyDiscountPackagesActivity activity;

	public PackagesBackListener2(MyDiscountPackagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
