/*
 * Finishes the payment activity. PayResultHandler then sees isFinishing at its next message and
 * stops scheduling polls.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 支付页标题栏的返回
 */
public class PayBackListener implements View.OnClickListener {
	private final DiscountPackagePayActivity activity;

	public PayBackListener(DiscountPackagePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
