/*
 * Handles the reply to a bind request from MyObdDeviceActivity. A status other than 200, or a
 * missing data object, shows the server's msg. Otherwise the bound flag is saved through the
 * supplied editor and the page is redrawn by CheckActiveCallback.show.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/** /bindObdNum: once the server has bound the number, hasOBD is stored and the state shown. */
class BindObdCallback extends JsonHttpResponseHandler {
	private final MyObdDeviceActivity activity;
	private final SharedPreferences.Editor editor;

	BindObdCallback(MyObdDeviceActivity activity, Context context, SharedPreferences.Editor editor) {
		super(context);
		this.activity = activity;
		this.editor = editor;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (response.optInt("status") != 200 || data == null) {
			ToastUtil.show(activity, response.optString("msg", "绑定失败"), Toast.LENGTH_SHORT);
			return;
		}
		// Defaults to 1 when the reply omits hasOBD, because the reply already reported a
		// successful bind.
		editor.putInt("hasOBD", data.optInt("hasOBD", 1));
		editor.commit();
		ToastUtil.show(activity, "OBD设备绑定成功", Toast.LENGTH_SHORT);
		// Reuses the check-active renderer, so a reply that carries obdNum switches the page to
		// edit mode with that number.
		CheckActiveCallback.show(activity, data);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(activity, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}
}
