/*
 * Passes clicks on the pay button to submitPayment, along with the clicked view.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 支付按钮：提交支付
 */
public class PayButtonListener implements View.OnClickListener {
	private final DiscountPackagePayActivity activity;

	public PayButtonListener(DiscountPackagePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPayment(v);
	}
}
