/*
 * Handles the reply to the valid-packages request. PackagesLoadCallback.fill parses it into
 * activity.packages, and the list is redrawn.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 我的套餐（已支付、可用）的回复：就地填充 packages（含订单号）并刷新列表
 */
public class ValidPackagesCallback extends AsyncHttpResponseHandler {
	private final MyDiscountPackagesActivity activity;

	public ValidPackagesCallback(MyDiscountPackagesActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		PackagesLoadCallback.fill(activity.packages, response, activity.tag);
		// The adapter reads this same list, so without this call the rows would still show the old
		// contents.
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Failures show a long toast built from the Throwable; the list is left as it was.
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
