/*
 * Reply handler for an invoice request from FaPiaoActivity. Success shows a toast and calls
 * returnLast. Failure shows a toast with a message taken from the reply body by errorMsg, which
 * the completed-invoice handler also uses.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 发票申请的回复：成功后提示并返回，失败时提示服务端的 msg
 */
public class FaPiaoInvoiceCallback extends AsyncHttpResponseHandler {
	private final FaPiaoActivity activity;

	public FaPiaoInvoiceCallback(FaPiaoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		ToastUtil.show(context, "发票申请已提交", Toast.LENGTH_SHORT);
		activity.returnLast();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, errorMsg(content), Toast.LENGTH_LONG);
	}

	/** 应答里的 msg，取不到时为默认提示 */
	static String errorMsg(String content) {
		try {
			// Content that is null, not JSON, or has no msg gives the default text; content
			// {"msg":"x"} gives x.
			return new JSONObject(content).getString("msg");
		} catch (Exception e) {
			return "当前服务异常，请稍后再试 ^_^";
		}
	}
}
