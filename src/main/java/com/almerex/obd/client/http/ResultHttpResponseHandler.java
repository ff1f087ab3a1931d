/*
 * Always checks the result code, regardless of isProcessJson, and reports through its own
 * two-argument callbacks instead of the base ones. It never shows a loading dialog.
 */
package com.almerex.obd.client.http;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查结果码的回调：成功时交回应答正文，失败时交回状态码与消息。不显示加载框。
 */
public class ResultHttpResponseHandler<T> extends AsyncHttpResponseHandler {
	public ResultHttpResponseHandler(Context context) {
		super(context, false);
	}

	public void onSuccess(int statusCode, T response, Header[] headers) {
	}

	public void onFailure(int statusCode, String error_msg) {
	}

	@Override
	@SuppressWarnings("unchecked")
	void sendSuccess(int statusCode, Header[] headers, String body) {
		String msg = resultError(body);
		if (msg != null) {
			onFailure(resultCode(body, statusCode), msg);
		} else {
			// The unchecked cast has no effect at run time, so T must be String, or callers get a
			// ClassCastException when they use the value.
			onSuccess(statusCode, (T) body, headers);
		}
	}

	/** 应答里的结果码（code 或 status），没有时为 HTTP 状态码 */
	private static int resultCode(String body, int statusCode) {
		try {
			JSONObject json = new JSONObject(body);
			// For example, {"code":3,"msg":"x"} gives 3, and {"msg":"x"} under HTTP 200 gives 200.
			return json.has("code") ? json.optInt("code", statusCode) : json.optInt("status", statusCode);
		} catch (Exception e) {
			return statusCode;
		}
	}

	@Override
	void sendFailure(int statusCode, Throwable error, String content) {
		// For thrown errors, this receives status 0 with the exception text. For statuses of 300
		// or more, it receives that status with the response body.
		onFailure(statusCode, content);
	}
}
