/*
 * Fills the purchased-package detail screen through PackageDetailCallback.show, which replaces the
 * stores list in place. It then notifies the store adapter and resizes storeList so every row
 * shows at full height.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 已购套餐详情的回复：同套餐详情，门店列表拉到全高
 */
public class MyPackageDetailCallback extends AsyncHttpResponseHandler {
	private final MyDiscountPackageInfoActivity activity;

	public MyPackageDetailCallback(MyDiscountPackageInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		// show only logs parse errors, so the adapter refresh below still runs when the reply is
		// malformed.
		PackageDetailCallback.show(response, activity.nameText, activity.priceText, activity.contentText,
				activity.stores, activity.tag);
		activity.storeAdapter.notifyDataSetChanged();
		activity.setListViewHeight(activity.storeList);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
