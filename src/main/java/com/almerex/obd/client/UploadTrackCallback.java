/*
 * Response handler for the crash-log upload made by CrashService. A reply is only logged, and
 * onFinish stops the service.
 */
package com.almerex.obd.client;

import android.content.Context;

import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.LogUtil;

import org.json.JSONObject;

/**
 * uploadTrack 的应答：崩溃日志已交给服务器，上传服务到此结束
 */
public class UploadTrackCallback extends ResponseCallback {
	private final CrashService service;

	public UploadTrackCallback(CrashService service, Context context, boolean showDialog) {
		super(context, showDialog);
		this.service = service;
	}

	@Override
	public void onSuccess(JSONObject response) {
		LogUtil.i(CrashService.logTag, "uploadTrack: " + response);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Stopping here rather than in onSuccess ties the service's end to the request finishing,
		// not to a successful reply.
		service.stopSelf();
	}
}
