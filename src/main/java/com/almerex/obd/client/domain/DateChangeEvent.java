/*
 * Immutable event object. Both fields are final and set once by the constructor, so no receiver
 * can change what another receiver sees.
 */
package com.almerex.obd.client.domain;

/**
 * EventBus event of the trip statistics screen: the month to show, as a "yyyy-MM-dd" date in it.
 * flag 1 means the pages use this date (also for pages whose view is made later).
 */
public class DateChangeEvent {
	private final String time;
	private final int flag;

	public DateChangeEvent(String time, int flag) {
		this.time = time;
		this.flag = flag;
	}

	public String getTime() {
		return time;
	}

	public int getFlag() {
		return flag;
	}
}
