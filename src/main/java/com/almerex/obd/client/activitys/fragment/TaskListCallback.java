/*
 * Handles the task list reply. With status 200 and a data array, it finds entries of type "sign"
 * and sets the sign-in button to "已签到" when done is 1, otherwise "签到". signIns is captured when
 * the callback is made, and a reply arriving after the fragment's counter has changed is ignored.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;

import com.almerex.obd.client.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /showJifenRenwu 的应答：今天已签到时签到按钮显示“已签到”。
 */
class TaskListCallback extends ResponseCallback {
	private final MyCarFragment fragment;
	private final int signIns;

	TaskListCallback(MyCarFragment fragment, Context context, boolean showDialog) {
		super(context, showDialog);
		this.fragment = fragment;
		// Snapshot compared in onSuccess, so only the latest request's reply updates the button.
		this.signIns = fragment.signIns;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONArray tasks = response.optJSONArray("data");
		// qianDao is null when the fragment's view is not built.
		if (response.optInt("status", 0) != 200 || tasks == null || fragment.qianDao == null
				|| fragment.signIns != signIns) {
			return;
		}
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.optJSONObject(i);
			// If several sign entries exist, the last one sets the text.
			if (task != null && "sign".equals(task.optString("type"))) {
				fragment.qianDao.setText(task.optInt("done", 0) == 1 ? "已签到" : "签到");
			}
		}
	}
}
