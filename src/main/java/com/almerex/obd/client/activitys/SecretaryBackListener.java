/*
 * Passes the title-bar back tap to the secretary screen's returnLast, together with the tapped
 * view.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/** Title-bar back of the secretary screen. */
class SecretaryBackListener implements View.OnClickListener {
	private final SecretaryActivity activity;

	SecretaryBackListener(SecretaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnLast(v);
	}
}
