/*
 * Handles the device-status reply for MyObdDeviceActivity. Through the static show, it also
 * renders the data returned after a bind. show writes straight into the activity's fields:
 * editMode 0 when no device is bound, and editMode 1 with currentObdNum set when one is.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * /checkActive: shows whether a device is bound and active. A bound number fills the input and
 * switches to edit mode (changing it asks first).
 */
class CheckActiveCallback extends JsonHttpResponseHandler {
	private final MyObdDeviceActivity activity;

	CheckActiveCallback(MyObdDeviceActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// A non-200 status and a missing data object both fall back to the server's msg, or to a
		// default text.
		if (response.optInt("status") != 200 || data == null) {
			ToastUtil.show(activity, response.optString("msg", "查询失败"), Toast.LENGTH_SHORT);
			return;
		}
		show(activity, data);
	}

	/** Shows the bind/activation state of data {obdNum, active, activeTime}. */
	static void show(MyObdDeviceActivity activity, JSONObject data) {
		String obdNum = data.optString("obdNum", "");
		// The status block is made visible in every case, including when no device is bound.
		activity.activeLayout.setVisibility(View.VISIBLE);
		// A missing obdNum and an empty one both mean unbound, because optString defaults to an
		// empty string here.
		if (obdNum.length() == 0) {
			activity.editMode = 0;
			activity.statusText.setText("未绑定OBD设备");
			activity.activeText.setText("请填写设备编号后提交");
			return;
		}
		// Edit mode 1 and currentObdNum record the number already bound, and the input is
		// prefilled with it.
		activity.editMode = 1;
		activity.currentObdNum = obdNum;
		activity.obdNumInput.setText(obdNum);
		// Any active value other than 1, including a missing one, shows as not yet active.
		if (data.optInt("active") == 1) {
			activity.statusText.setText("已激活");
			activity.activeText.setText("激活时间：" + data.optString("activeTime"));
		} else {
			activity.statusText.setText("未激活");
			activity.activeText.setText("设备插入车辆并点火后自动激活");
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(activity, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}
}
