/*
 * Closes the loading dialog of the fuel efficiency (JunHao) page. The dialog must exist when this
 * runs.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * Closes the loading dialog of a JunHaoFragment page (posted 800 ms after a demo chart is built).
 */
class DismissDialogRunnable implements Runnable {
	private final JunHaoFragment fragment;

	DismissDialogRunnable(JunHaoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dailog.dismiss();
	}
}
