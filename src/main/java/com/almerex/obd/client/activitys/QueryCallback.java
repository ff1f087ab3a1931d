/*
 * Handles the violation query reply. A status other than 200 shows the server's msg. On success it
 * saves the engine and frame numbers the user typed, parses the "data" array into WeiZhangInfor
 * records, and opens ViolationQueryActivity with that list.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.client.domain.WeiZhangInfor;
import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违章查询结果：成功则把记录交给 ViolationQueryActivity，否则提示服务端的 msg
 */
class QueryCallback extends ResponseCallback {
	private final ViolationActivity activity;

	QueryCallback(ViolationActivity activity, Context context) {
		super(context, true);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		// A missing status reads as 0 and so counts as a failure.
		if (response.optInt("status", 0) != 200) {
			ToastUtil.show(activity, response.optString("msg"), Toast.LENGTH_SHORT);
			return;
		}
		// The inputs are stored only after a successful reply, under the keys "engineNum" and
		// "classNo". The frame number from vinInput is saved as "classNo". commit writes
		// synchronously on the calling thread.
		activity.prefs.edit().putString("engineNum", activity.engineNoInput.getText().toString().trim())
				.putString("classNo", activity.vinInput.getText().toString().trim()).commit();
		JSONArray array = response.optJSONArray("data");
		ArrayList<WeiZhangInfor> list = new ArrayList<WeiZhangInfor>();
		// A missing or null "data" still opens the result screen, with an empty list.
		if (array != null) {
			list.addAll(JSON.parseArray(array.toString(), WeiZhangInfor.class));
		}
		Intent intent = new Intent(activity, ViolationQueryActivity.class);
		intent.putExtra("weiZhangInfor", list);
		activity.startActivity(intent);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Network or parse failures always show this fixed message, never the server's text.
		ToastUtil.show(activity, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}
}
