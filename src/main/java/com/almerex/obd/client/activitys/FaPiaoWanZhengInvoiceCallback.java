/*
 * Shows an invoice already requested. The reply's data object is copied field by field into
 * FaPiaoWanZhengActivity's six text views, and failures reuse FaPiaoInvoiceCallback.errorMsg.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 已申请发票的内容与快递信息，填入发票页的六个文本
 */
public class FaPiaoWanZhengInvoiceCallback extends AsyncHttpResponseHandler {
	private final FaPiaoWanZhengActivity activity;

	public FaPiaoWanZhengInvoiceCallback(FaPiaoWanZhengActivity activity, Context context) {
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
			// getJSONObject throws when data is missing, which lands in the catch and leaves every
			// view unchanged.
			JSONObject data = new JSONObject(response).getJSONObject("data");
			// optString gives an empty string for an absent field, so one missing key blanks only
			// its own view.
			activity.taitouView.setText(data.optString("invoiceTitle"));
			activity.nameView.setText(data.optString("contact"));
			activity.phoneView.setText(data.optString("mobile"));
			activity.dressView.setText(data.optString("address"));
			activity.expressNoView.setText(data.optString("expressNo"));
			activity.expressNameView.setText(data.optString("expressName"));
		} catch (Exception e) {
			// This is only logged, and the user sees no message for a malformed reply.
			LogUtil.error("FaPiaoWanZhengInvoiceCallback", "bad invoice", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, FaPiaoInvoiceCallback.errorMsg(content), Toast.LENGTH_LONG);
	}
}
