/*
 * Fills GetJiFenActivity's task list from the reply's data array, in the order received. One
 * JiFenTask is built per entry from type, name, jifen and done, where done equal to 1 marks the
 * task finished.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.activitys.adapter.TaskAdapter;
import com.almerex.obd.client.domain.JiFenTask;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分任务的回复：按服务端的顺序（签到、体检、小秘书、行程……）填充任务列表
 */
public class GetJiFenTaskCallback extends AsyncHttpResponseHandler {
	private final GetJiFenActivity activity;

	public GetJiFenTaskCallback(GetJiFenActivity activity, Context context, boolean showProgress) {
		super(context, showProgress);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		// Cleared before parsing, so a malformed reply leaves an empty or partial list rather than
		// old rows.
		activity.taskList.clear();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				JiFenTask task = new JiFenTask();
				task.setType(o.getString("type"));
				task.setName(o.getString("name"));
				task.setJifen(o.getInt("jifen"));
				task.setDone(o.getInt("done") == 1);
				activity.taskList.add(task);
			}
		} catch (JSONException e) {
			// A bad entry stops the loop; tasks parsed before it are kept and still shown.
			LogUtil.error("GetJiFenActivity", "tasks", e.getMessage());
		}
		// The adapter is created on the first reply and reused after that, always over the same
		// taskList object.
		if (activity.taskAdapter == null) {
			activity.taskAdapter = new TaskAdapter(activity, activity.taskList);
			activity.listView.setAdapter(activity.taskAdapter);
		} else {
			activity.taskAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
