/*
 * Shows how many points a device request earned. The toast appears only when status is 200 and a
 * data object exists, and it appends data.addJifen, which reads as 0 when the key is absent.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/** /addOtherJifen type 5: shows the points added for requesting a device (none once given). */
class GetObdOtherJifenCallback extends ResponseCallback {
	private final GetObdDeviceActivity activity;

	GetObdOtherJifenCallback(GetObdDeviceActivity activity, Context context, boolean showDialog) {
		super(context, showDialog);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// Any other reply is silent, because no branch here tells the user about a rejected reply.
		if (response.optInt("status") == 200 && data != null) {
			ToastUtil.show(activity, "领取OBD！加积分啦~~" + data.optInt("addJifen"), Toast.LENGTH_SHORT);
		}
	}
}
