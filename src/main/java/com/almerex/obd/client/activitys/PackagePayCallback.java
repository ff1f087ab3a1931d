/*
 * Reads orderNo and price from the order reply's data and starts DiscountPackagePayActivity with
 * them. A reply missing either key is only logged, so no payment screen opens and the user sees
 * nothing.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单的回复：带订单号 orderNo（String）与价格 price（int，分）打开支付页
 */
public class PackagePayCallback extends AsyncHttpResponseHandler {
	private final DiscountPackageInfoActivity activity;

	public PackagePayCallback(DiscountPackageInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject data = new JSONObject(response).getJSONObject("data");
			Intent intent = new Intent(activity, DiscountPackagePayActivity.class);
			intent.putExtra("orderNo", data.getString("orderNo"));
			// price is passed on as the raw int the server sent, unlike the detail view, which
			// runs it through PriceFormat.
			intent.putExtra("price", data.getInt("price"));
			activity.startActivity(intent);
		} catch (JSONException e) {
			LogUtil.error(activity.logTag, "buy", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}
}
