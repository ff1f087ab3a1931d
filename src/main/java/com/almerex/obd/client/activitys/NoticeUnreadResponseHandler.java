package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;

import com.almerex.obd.client.http.ResponseCallback;

import org.json.JSONObject;

/**
 * /noticeUnRead 的应答：未读消息数与未读小秘数以广播交给首页的角标。
 */
class NoticeUnreadResponseHandler extends ResponseCallback {
	static final String MSG_ACTION = "com.almerex.obd.MENU_MSG_NUM_ACTION";
	static final String SEC_ACTION = "com.almerex.obd.MENU_SEC_NUM_ACTION";
	private final BottomTabActivity owner;

	NoticeUnreadResponseHandler(BottomTabActivity owner, Context context, boolean showDialog) {
		super(context, showDialog);
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (response.optInt("status", 0) == 200 && data != null) {
			owner.sendBroadcast(new Intent(MSG_ACTION).putExtra("num", data.optInt("noticeNum", 0)));
			owner.sendBroadcast(new Intent(SEC_ACTION).putExtra("num", data.optInt("messageNum", 0)));
		}
	}
}
