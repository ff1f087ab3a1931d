/*
 * Wraps the city fragment's queryData in a Runnable so it can run on a background thread.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * 在后台线程中取城市列表
 */
class CityLoadRunnable implements Runnable {
	private final CityFragment fragment;

	CityLoadRunnable(CityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.queryData();
	}
}
