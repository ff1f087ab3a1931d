/*
 * Base callback that AsyncHttpClient drives in a fixed order on the main thread: onStart, then
 * sendSuccess or sendFailure, then onFinish. sendSuccess can screen the body through resultError,
 * turning an unsuccessful result into onFailure with an IllegalStateException that carries the
 * server's message. The progress dialog lives in a field between onStart and onFinish, so one
 * handler instance should serve only one request at a time.
 */
package com.almerex.obd.client.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.Constant;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求回调基类；showDialog 为真且 context 是界面时，请求期间显示加载框。
 * isProcessJson 为真时先检查结果码（code 为 0 或 status 为 200），不成功则提示其 msg（显示加载框时）并走 onFailure。
 */
public class AsyncHttpResponseHandler {
	protected Context context;
	protected boolean showDialog;
	private ProgressDialog dialog;

	public AsyncHttpResponseHandler() {
		this(null, false);
	}

	public AsyncHttpResponseHandler(Context context) {
		this(context, true);
	}

	public AsyncHttpResponseHandler(Context context, boolean showDialog) {
		this.context = context;
		this.showDialog = showDialog;
	}

	public boolean isProcessJson() {
		return false;
	}

	public void onStart() {
		// Skips the dialog for non-Activity contexts and for Activities that are finishing, where
		// a dialog cannot be shown.
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context, Constant.TipsTheme);
			dialog.setMessage(Constant.Tips);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void onSuccess(String response) {
	}

	/** 默认：结果码不成功时（显示加载框的请求）提示服务端的 msg。 */
	public void onFailure(Throwable error, String content) {
		// Only IllegalStateException is shown as a toast. That covers result-code failures from
		// sendSuccess and HTTP status failures, whose message reads "HTTP <code>". Network
		// exceptions produce no toast.
		if (showDialog && context != null && error instanceof IllegalStateException) {
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onFinish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared so that a repeated onFinish does nothing.
		dialog = null;
	}

	void sendSuccess(int statusCode, Header[] headers, String body) {
		if (isProcessJson()) {
			String msg = resultError(body);
			if (msg != null) {
				onFailure(new IllegalStateException(msg), body);
				return;
			}
		}
		onSuccess(body);
	}

	void sendFailure(int statusCode, Throwable error, String content) {
		onFailure(error, content);
	}

	/** 结果不成功时返回其 msg（无则为 body），成功时返回 null */
	static String resultError(String body) {
		try {
			JSONObject json = new JSONObject(body);
			// code takes precedence, so {"code":0} is a success even when a status is present.
			// Without code, a missing status or status 200 counts as success. For example,
			// {"status":500,"msg":"busy"} returns "busy".
			boolean ok = json.has("code") ? json.optInt("code", -1) == 0
					: !json.has("status") || json.optInt("status", -1) == 200;
			return ok ? null : json.optString("msg", body);
		} catch (Exception e) {
			// A body that cannot be parsed counts as a failure. It returns the raw body, or an
			// empty string for a null body.
			return body == null ? "" : body;
		}
	}
}
