/*
 * Passes the title-bar back tap to the news detail screen's returnLast, together with the tapped
 * view.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/** Title-bar back of the news detail. */
class ZhiXunBackListener implements View.OnClickListener {
	private final SecretaryZhiXunActivity activity;

	ZhiXunBackListener(SecretaryZhiXunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnLast(v);
	}
}
