/*
 * Closes the loading dialog of the total fuel (HaoYouTotal) page. The dialog must exist when this
 * runs.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * Closes the loading dialog of a HaoYouTotalFragment page (posted 800 ms after a demo chart is built).
 */
class DismissRunnable implements Runnable {
	private final HaoYouTotalFragment fragment;

	DismissRunnable(HaoYouTotalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dailog.dismiss();
	}
}
