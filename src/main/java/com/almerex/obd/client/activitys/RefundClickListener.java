/*
 * Opens the refund confirmation dialog; the refund itself is sent only when that dialog is
 * confirmed.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * 标题栏的“退款”：先确认
 */
public class RefundClickListener implements View.OnClickListener {
	private final MyDiscountPackageInfoActivity activity;

	public RefundClickListener(MyDiscountPackageInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showRefundDialog();
	}
}
