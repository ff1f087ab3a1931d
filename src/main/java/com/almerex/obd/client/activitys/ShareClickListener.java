/*
 * Passes a tap on the share button of the trip screen to MyStrokeActivity1.share.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/**
 * Title share button of "我的行程".
 */
class ShareClickListener implements View.OnClickListener {
	private final MyStrokeActivity1 activity;

	ShareClickListener(MyStrokeActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.share();
	}
}
