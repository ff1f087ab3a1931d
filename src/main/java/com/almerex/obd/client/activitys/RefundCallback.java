/*
 * Handles the refund request reply. On success it shows the order's new statusName from the "data"
 * object. A reply without that field is logged under the activity's tag, and no toast is shown.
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
 * 退款申请的回复：提示订单的新状态；失败时提示服务端的 msg
 */
public class RefundCallback extends AsyncHttpResponseHandler {
	private final MyDiscountPackageInfoActivity activity;

	public RefundCallback(MyDiscountPackageInfoActivity activity, Context context) {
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
			// The toast uses LENGTH_LONG, so the status name stays on screen longer than the short
			// toasts.
			ToastUtil.show(activity, "退款申请已提交，订单状态：" + data.getString("statusName"), Toast.LENGTH_LONG);
		} catch (JSONException e) {
			LogUtil.error(activity.tag, "refund", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Unlike PrepayCallback, the error text here is built from the Throwable, not from the
		// response body.
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
