/*
 * Reloads one tab of the secretary screen with loadMessagesWithLog, using the index given at
 * construction.
 */
package com.almerex.obd.client.activitys;

/** Reloads the first page of one secretary tab after a pull to refresh. */
class RefreshRunnable implements Runnable {
	private final SecretaryActivity activity;
	private final int currentIndex;

	RefreshRunnable(SecretaryActivity activity, int currentIndex) {
		this.activity = activity;
		this.currentIndex = currentIndex;
	}

	@Override
	public void run() {
		// The "0" and true arguments are passed unchanged to loadMessagesWithLog on each refresh.
		activity.loadMessagesWithLog(currentIndex, "0", true);
	}
}
