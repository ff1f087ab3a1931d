/*
 * Polls for payment completion. Each message carries the order data, and handling it queries
 * /goods/my/valid with the stored carId and passport. If any returned item's orderNo equals the
 * order's, the activity shows a toast and finishes. Otherwise the same order is posted again after
 * pollIntervalMs, until a match, a back press or the activity finishing.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果：每 pollIntervalMs 查一次已购套餐，订单出现即已支付；按返回键后停止。
 * 消息的 obj 是预支付回复的 data（含 orderNo）。
 */
public class PayResultHandler extends Handler {
	private final DiscountPackagePayActivity activity;

	public PayResultHandler(DiscountPackagePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// A request already in flight still posts one more message when it ends; that message
		// stops here.
		if (activity.backPressed || activity.isFinishing()) {
			return;
		}
		final JSONObject order = (JSONObject) msg.obj;
		SharedPreferences prefs = activity.getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));
		HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) activity.getApplication()).getShortVersion()
				+ "/goods/my/valid", params, new AsyncHttpResponseHandler(activity, false) {
			@Override
			public boolean isProcessJson() {
				return true;
			}

			// A new handler is made for each poll, so paid starts false every time and reflects
			// only this reply.
			private boolean paid;

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray list = new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < list.length(); i++) {
						paid |= order.optString("orderNo").equals(list.getJSONObject(i).optString("orderNo"));
					}
				} catch (JSONException e) {
					LogUtil.error(activity.logTag, "pay result", e.getMessage());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (paid) {
					ToastUtil.show(activity, "支付成功", Toast.LENGTH_SHORT);
					activity.finish();
				} else {
					// No matching order, or a parse error, leaves paid false, and the same order
					// is checked again after the interval.
					sendMessageDelayed(obtainMessage(0, order), activity.pollIntervalMs);
				}
			}
		});
	}
}
