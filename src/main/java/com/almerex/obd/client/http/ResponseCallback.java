/*
 * Adds nothing except fixing the constructor to (context, showDialog), so clearAll always stays
 * false.
 */
package com.almerex.obd.client.http;

import android.content.Context;

/**
 * 新式接口的回调基类（调用方按 status == 200 判断结果）
 */
public class ResponseCallback extends JsonHttpResponseHandler {
	public ResponseCallback(Context context, boolean showDialog) {
		super(context, showDialog);
	}
}
