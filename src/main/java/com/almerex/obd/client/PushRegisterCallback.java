/*
 * Receives the result of registering with the push service and records it in the application's
 * chat-status flag, logging the data and error details either way.
 */
package com.almerex.obd.client;

import com.almerex.obd.client.utils.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;

/**
 * 信鸽注册结果：成功记为已注册，失败记为未注册
 */
public class PushRegisterCallback implements XGIOperateCallback {
	private final ObdApplication application;

	public PushRegisterCallback(ObdApplication application) {
		this.application = application;
	}

	@Override
	public void onSuccess(Object data, int flag) {
		LogUtil.i("PushRegisterCallback", "注册推送服务成功:" + data);
		application.getChatStatus().setPushRegistered(true);
	}

	@Override
	public void onFail(Object data, int errCode, String msg) {
		LogUtil.w("PushRegisterCallback", "注册推送服务失败:" + data + ", errCode:" + errCode + ", msg:" + msg);
		// Failure sets the flag to false explicitly, so a later failed registration overwrites an
		// earlier success.
		application.getChatStatus().setPushRegistered(false);
	}
}
