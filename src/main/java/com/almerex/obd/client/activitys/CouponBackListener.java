/*
 * Back-button listener on the coupon wallet title bar. Finishing MyCouponsActivity returns to the
 * previous screen.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 券包标题栏的返回
 */
public class CouponBackListener implements View.OnClickListener {
	private final MyCouponsActivity activity;

	public CouponBackListener(MyCouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
