/*
 * Runnable that dismisses the loading dialog of its TotalSiJiFragment when run; the fragment's
 * dailog must be set by then.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * Closes the loading dialog of a TotalSiJiFragment page (posted 800 ms after a demo chart is built).
 */
class SiJiDismissTask implements Runnable {
	private final TotalSiJiFragment fragment;

	SiJiDismissTask(TotalSiJiFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dailog.dismiss();
	}
}
