/*
 * Loads the package list: fill clears the activity's packages and rebuilds them from the reply's
 * data array, then the adapter is notified. The other package callbacks share errorMsg to word
 * their failure toasts.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.domain.DiscountPackage;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 套餐列表的回复：就地填充 packages 并刷新列表；失败时提示服务端的 msg
 */
public class PackagesLoadCallback extends AsyncHttpResponseHandler {
	private final DiscountPackagesActivity activity;

	public PackagesLoadCallback(DiscountPackagesActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		fill(activity.packages, response, activity.logTag);
		activity.packageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, errorMsg(error), Toast.LENGTH_LONG);
	}

	/** 以回复的 data 数组替换列表内容 */
	static void fill(List<DiscountPackage> packages, String response, String logTag) {
		// Clearing happens before parsing, so a malformed reply leaves the list empty or holding
		// only the items before the bad one.
		packages.clear();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				DiscountPackage item = new DiscountPackage();
				// id, name and price are required. content and orderNo are optional, and orderNo
				// stays null when absent.
				item.setId(json.getLong("id"));
				item.setName(json.getString("name"));
				item.setPrice(json.getInt("price"));
				item.setContent(json.optString("content"));
				item.setOrderNo(json.optString("orderNo", null));
				packages.add(item);
			}
		} catch (JSONException e) {
			LogUtil.error(logTag, "packages", e.getMessage());
		}
	}

	/** 服务端拒绝时为其 msg，网络出错时为默认提示 */
	static String errorMsg(Throwable error) {
		// Only an IllegalStateException is treated as carrying text fit to show; every other
		// Throwable gets the fixed message.
		return error instanceof IllegalStateException ? error.getMessage() : "当前服务异常，请稍后再试 ^_^";
	}
}
