/*
 * Handles the package prepay reply. It reads the "data" object, hands it to a WeixinPayThread when
 * WeChat is the chosen payment, and in every successful case posts data to the activity's handler
 * after pollIntervalMs so the result query can start.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐预支付的回复：微信支付时把 data（含 payInfo）交给 WeixinPayThread，然后开始查询支付结果
 */
public class PrepayCallback extends AsyncHttpResponseHandler {
	private final DiscountPackagePayActivity activity;

	public PrepayCallback(DiscountPackagePayActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject data = new JSONObject(response).getJSONObject("data");
			// payType 2 selects WeChat; for other pay types no payment thread starts, but the
			// delayed message is still posted.
			if (activity.payType == 2) {
				new WeixinPayThread(activity, data).start();
			}
			// Message what 0 carries the same data object, so the poll can read whatever fields
			// the prepay reply returned.
			activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, data), activity.pollIntervalMs);
		} catch (JSONException e) {
			LogUtil.error(activity.logTag, "prepay", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// The toast text comes from the response body, not from the Throwable.
		ToastUtil.show(context, FaPiaoInvoiceCallback.errorMsg(content), Toast.LENGTH_LONG);
	}
}
