/*
 * Parses the response body into a JSONObject before handing it on. A body that is not a JSON
 * object reaches onFailure with the JSONException. It replaces the base sendSuccess entirely, so
 * isProcessJson is not consulted on this path, and callers check result codes themselves.
 */
package com.almerex.obd.client.http;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 JSONObject 交回应答。旧式回调 onSuccess(JSONObject)，新式 onSuccess(int, Header[], JSONObject)；
 * 后者默认先调前者，再以构造时的 clearAll 调 refreshView。结果码由调用方自己判断。
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * This stays false unless the four-argument constructor sets it.
	 */
	private boolean clearAll;

	public JsonHttpResponseHandler() {
		super();
	}

	public JsonHttpResponseHandler(Context context) {
		super(context);
	}

	public JsonHttpResponseHandler(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	public JsonHttpResponseHandler(Context context, boolean showDialog, boolean clearAll) {
		super(context, showDialog);
		this.clearAll = clearAll;
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(response);
		refreshView(response, clearAll);
	}

	/** clearAll 为真时替换已有内容，否则追加 */
	protected void refreshView(JSONObject response, boolean clearAll) {
	}

	@Override
	void sendSuccess(int statusCode, Header[] headers, String body) {
		JSONObject json;
		try {
			// A null body is parsed as an empty string, which fails, so an empty response becomes
			// a failure.
			json = new JSONObject(body == null ? "" : body);
		} catch (JSONException e) {
			// A JSONException is not an IllegalStateException, so the base onFailure shows no
			// toast for it.
			onFailure(e, body);
			return;
		}
		onSuccess(statusCode, headers, json);
	}
}
