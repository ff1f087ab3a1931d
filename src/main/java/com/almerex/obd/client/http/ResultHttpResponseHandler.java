package com.almerex.obd.client.http;

import android.content.Context;

import org.apache.http.Header;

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
			onFailure(statusCode, msg);
		} else {
			onSuccess(statusCode, (T) body, headers);
		}
	}

	@Override
	void sendFailure(int statusCode, Throwable error, String content) {
		onFailure(statusCode, content);
	}
}
