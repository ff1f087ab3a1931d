/*
 * Fills the package detail screen from the reply. The static show method parses data into the
 * name, price and content views and rebuilds the given stores list; MyPackageDetailCallback uses
 * it too, for purchased packages. onSuccess then refreshes the store adapter and stretches
 * storeList to its full height.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.client.domain.Store;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.PriceFormat;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 套餐详情的回复：名称、价格、内容与可选门店
 */
public class PackageDetailCallback extends AsyncHttpResponseHandler {
	private final DiscountPackageInfoActivity activity;

	public PackageDetailCallback(DiscountPackageInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		show(response, activity.nameView, activity.priceView, activity.contentView, activity.stores, activity.logTag);
		activity.storeAdapter.notifyDataSetChanged();
		MyDiscountPackageInfoActivity.setListViewHeight(activity.storeList);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}

	/** 把回复的 data 填进各栏，门店换成回复里的 */
	static void show(String response, TextView name, TextView price, TextView content, List<Store> stores,
			String logTag) {
		try {
			// Fields are set one by one, so a failure midway leaves the earlier views updated and
			// the stores list cleared or only partly filled.
			JSONObject data = new JSONObject(response).getJSONObject("data");
			name.setText(data.getString("name"));
			price.setText(PriceFormat.format(data.getInt("price")));
			content.setText(data.getString("content"));
			// The list is cleared in place, so the caller's own List, which its adapter is then
			// notified about, is the one that changes.
			stores.clear();
			JSONArray list = data.getJSONArray("stores");
			for (int i = 0; i < list.length(); i++) {
				Store store = new Store();
				store.setName(list.getJSONObject(i).getString("name"));
				stores.add(store);
			}
		} catch (JSONException e) {
			LogUtil.error(logTag, "package detail", e.getMessage());
		}
	}
}
