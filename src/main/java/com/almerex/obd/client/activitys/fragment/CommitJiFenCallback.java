/*
 * Handles the sign-in points reply. On success it shows the points gained, updates the balance and
 * the sign-in button, and counts the sign-in. On a refusal it shows the server's message, and on a
 * request failure a generic error.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * /addLoginSignJifen 的应答：签到得分与新的积分，或服务端的原因（如今天已签到）。
 */
class CommitJiFenCallback extends ResponseCallback {
	private final MyCarFragment fragment;

	CommitJiFenCallback(MyCarFragment fragment, Context context, boolean showDialog) {
		super(context, showDialog);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// Success needs both status 200 and a "data" object. Anything else falls into the branch
		// that shows the server's msg.
		if (response.optInt("status", 0) == 200 && data != null) {
			ToastUtil.show(context, "签到成功，积分+" + data.optInt("addJifen", 0), Toast.LENGTH_SHORT);
			fragment.jifen.setText(String.valueOf(data.optInt("jifen", 0)));
			fragment.qianDao.setText("已签到");
			// signIns is counted only on a confirmed success, so a refused or failed request
			// leaves the count unchanged.
			fragment.signIns++;
		} else {
			// If the reply has no msg, the fallback text 签到失败 is shown instead.
			ToastUtil.show(context, response.optString("msg", "签到失败"), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}
}
