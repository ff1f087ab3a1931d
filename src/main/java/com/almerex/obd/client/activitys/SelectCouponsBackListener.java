/*
 * Closes the coupon picker without setting a result.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 选择优惠券标题栏的返回
 */
public class SelectCouponsBackListener implements View.OnClickListener {
	private final SelectCouponsActivity activity;

	public SelectCouponsBackListener(SelectCouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
