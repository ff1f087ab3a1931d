/*
 * Animates the outer total-mileage arc and its number on a background thread, redrawing through
 * postInvalidate.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * 外圈总里程弧与总里程数字的动画，200 步
 */
class MainArcRunnable implements Runnable {
	private final MaintainArcView view;

	MainArcRunnable(MaintainArcView view) {
		this.view = view;
	}

	@Override
	public void run() {
		for (int i = 1; i <= 200; i++) {
			// Clamped so the arc never goes past all_mile_degress.
			view.countMain = Math.min(view.everyCountMain * i, view.all_mile_degress);
			view.myscore_main = view.zonglicheng_mile * i / 200f;
			view.postInvalidate();
			try {
				// 200 steps of 5 ms take about a second. An interrupt stops the animation early.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
