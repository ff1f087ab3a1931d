/*
 * Closes the loading dialog of the fuel cost page. The dialog must exist when this runs.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * Closes the loading dialog of a TotalHaoYouFeiFragment page (posted 800 ms after a demo chart is built).
 */
class HaoYouFeiDismissTask implements Runnable {
	private final TotalHaoYouFeiFragment fragment;

	HaoYouFeiDismissTask(TotalHaoYouFeiFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dailog.dismiss();
	}
}
