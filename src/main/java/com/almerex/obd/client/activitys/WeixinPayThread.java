/*
 * Calls payWithWeixin with the prepay data on a new thread, so that call does not run on the main
 * thread.
 */
package com.almerex.obd.client.activitys;

import org.json.JSONObject;

/**
 * 在新线程里把预支付数据交给微信
 */
public class WeixinPayThread extends Thread {
	private final DiscountPackagePayActivity activity;
	private final JSONObject payInfo;

	public WeixinPayThread(DiscountPackagePayActivity activity, JSONObject payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		activity.payWithWeixin(payInfo);
	}
}
