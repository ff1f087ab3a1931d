/*
 * Runs on the handler's thread once the city list has been fetched. It passes the JSON text in
 * msg.obj to showCityFromJson.
 */
package com.almerex.obd.client.activitys;

import android.os.Handler;
import android.os.Message;

/**
 * 城市列表取回后在主线程显示默认城市
 */
class ViolationActivityHandler extends Handler {
	private final ViolationActivity activity;

	ViolationActivityHandler(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// If the screen is already finishing when the message arrives, the message is dropped
		// rather than updating its views.
		if (!activity.isFinishing()) {
			activity.showCityFromJson((String) msg.obj);
		}
	}
}
