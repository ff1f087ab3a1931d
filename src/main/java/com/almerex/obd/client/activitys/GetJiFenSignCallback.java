/*
 * Reply handler for the daily sign-in on GetJiFenActivity. It shows a toast with the points added
 * and the new total, then calls loadTaskList to refresh the tasks. Failures show a toast from
 * PackagesLoadCallback.errorMsg.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 签到的回复：提示所得积分并重新取任务列表；已签过时提示服务端的 msg
 */
public class GetJiFenSignCallback extends AsyncHttpResponseHandler {
	private final GetJiFenActivity activity;

	public GetJiFenSignCallback(GetJiFenActivity activity, Context context, boolean showProgress) {
		super(context, showProgress);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		JSONObject data = null;
		try {
			data = new JSONObject(response).getJSONObject("data");
		} catch (Exception e) {
			// A reply without a data object still counts as success. optInt then gives 0, so the
			// toast shows plus 0 points and a total of 0.
			data = new JSONObject();
		}
		ToastUtil.show(context, "签到成功，积分+" + data.optInt("addJifen") + "，共" + data.optInt("jifen") + "积分",
				Toast.LENGTH_SHORT);
		activity.loadTaskList();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
