/*
 * Handles the reply to a device request. A non-200 status shows the server's msg, or a default,
 * and stops. A 200 status confirms the request to the user and then asks GetObdDeviceActivity to
 * request the bonus points.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/** /contact: the device request is taken; then the points for it are asked for. */
class GetObdContactCallback extends JsonHttpResponseHandler {
	private final GetObdDeviceActivity activity;

	GetObdContactCallback(GetObdDeviceActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		if (response.optInt("status") != 200) {
			ToastUtil.show(activity, response.optString("msg", "提交失败"), Toast.LENGTH_SHORT);
			return;
		}
		ToastUtil.show(activity, "提交成功，我们会尽快与您联系", Toast.LENGTH_SHORT);
		// This is reached only after a 200 status, so points are requested once per accepted
		// submission.
		activity.requestOtherJifen();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(activity, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}
}
