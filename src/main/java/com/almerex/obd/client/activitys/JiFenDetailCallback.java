/*
 * Turns one page of the points-detail reply into JiFenDetail rows and appends them to the
 * activity's shared detailList. The DetailAdapter is created on the first page and only notified
 * on later ones. When the request ends, onFinish removes the loading footer and stops the
 * pull-to-refresh spinner.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.activitys.adapter.DetailAdapter;
import com.almerex.obd.client.domain.JiFenDetail;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细一页的回复：追加到列表，去掉“正在加载”行，停下刷新圈
 */
public class JiFenDetailCallback extends AsyncHttpResponseHandler {
	private final JiFenXingQingActivity activity;

	public JiFenDetailCallback(JiFenXingQingActivity activity, Context context, boolean showProgress) {
		super(context, showProgress);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		try {
			// Each item must carry id, name, jifen and time. A missing key throws and is logged,
			// and rows already added from this page are kept.
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				JiFenDetail detail = new JiFenDetail();
				detail.setId(o.getString("id"));
				detail.setName(o.getString("name"));
				detail.setJifen(o.getInt("jifen"));
				detail.setTime(o.getString("time"));
				activity.detailList.add(detail);
			}
		} catch (JSONException e) {
			LogUtil.error("JiFenXingQingActivity", "details", e.getMessage());
		}
		// The adapter is built lazily so the list view is bound to it once; later pages reuse it
		// and only notify it.
		if (activity.detailAdapter == null) {
			activity.detailAdapter = new DetailAdapter(activity, activity.detailList);
			activity.listView.setAdapter(activity.detailAdapter);
		} else {
			activity.detailAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		activity.listView.removeFooterView(activity.footerView);
		activity.refreshLayout.setRefreshing(false);
	}
}
