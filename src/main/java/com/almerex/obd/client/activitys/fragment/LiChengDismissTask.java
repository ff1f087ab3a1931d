/*
 * Closes the loading dialog of the mileage page. The dialog must exist when this runs.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * Closes the loading dialog of a TotalLiChengFragment page (posted 800 ms after a demo chart is built).
 */
class LiChengDismissTask implements Runnable {
	private final TotalLiChengFragment fragment;

	LiChengDismissTask(TotalLiChengFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dailog.dismiss();
	}
}
