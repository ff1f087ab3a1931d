/*
 * Closes the car-type picker without setting a result, so the caller gets whatever result code
 * finish reports by default.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/** Title-bar back of the car-type picker: leaves without a result. */
class SelectChexingBackListener implements View.OnClickListener {
	private final SelectChexingActivity activity;

	SelectChexingBackListener(SelectChexingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
