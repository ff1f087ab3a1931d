/*
 * Shows a short toast asking the user to choose a payment method first, using the pay screen as
 * the toast's context.
 */
package com.almerex.obd.client.activitys;

import android.widget.Toast;

import com.almerex.obd.client.utils.ToastUtil;

/**
 * 未选支付方式时提示先选择
 */
public class PayTypeRequiredTask implements Runnable {
	private final DiscountPackagePayActivity activity;

	public PayTypeRequiredTask(DiscountPackagePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, "请选择支付方式", Toast.LENGTH_SHORT);
	}
}
