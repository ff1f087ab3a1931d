/*
 * Shows the points balance from the points reply.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.http.ResponseCallback;

import org.json.JSONObject;

/**
 * /getJifen 的应答：显示积分余额。
 */
class JiFenCallback extends ResponseCallback {
	private final MyCarFragment fragment;

	JiFenCallback(MyCarFragment fragment, Context context) {
		super(context, false);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// The balance is written only for status 200 with a data object while the page's jifen
		// view exists. Otherwise the reply is ignored.
		if (response.optInt("status", 0) == 200 && data != null && fragment.jifen != null) {
			fragment.jifen.setText(String.valueOf(data.optInt("jifen", 0)));
		}
	}
}
