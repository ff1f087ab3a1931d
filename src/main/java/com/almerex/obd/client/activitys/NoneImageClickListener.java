/*
 * Finishes the coupon picker without setting any result or data, so no coupon is handed back.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 不使用优惠券：不带结果返回（RESULT_CANCELED）
 */
public class NoneImageClickListener implements View.OnClickListener {
	private final SelectCouponsActivity activity;

	public NoneImageClickListener(SelectCouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
