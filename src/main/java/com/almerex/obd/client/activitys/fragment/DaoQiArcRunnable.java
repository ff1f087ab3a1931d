/*
 * Animates the inner due-mileage arc on its own thread and redraws through postInvalidate.
 */
package com.almerex.obd.client.activitys.fragment;

/**
 * 内圈保养到期弧的动画，200 步：以底部为中心展开 2 倍 countDaoQi 的弧（180 度时为整圆），数字增至剩余里程
 */
class DaoQiArcRunnable implements Runnable {
	private final MaintainArcView view;

	DaoQiArcRunnable(MaintainArcView view) {
		this.view = view;
	}

	@Override
	public void run() {
		for (int i = 1; i <= 200; i++) {
			// Clamped so the final steps never go past daoqi_mile_degress.
			view.countDaoQi = Math.min(view.everyDaoQiCount * i, view.daoqi_mile_degress);
			view.start = 90 - view.countDaoQi;
			// The arc starts at 90 − count and sweeps 2 × count, keeping it centred on 90°. For a
			// count of 45 it starts at 45 and sweeps 90.
			view.end = 2 * view.countDaoQi;
			view.myscore_mile = view.daoqi_mile * i / 200f;
			view.postInvalidate();
			try {
				// 200 steps of 5 ms take about a second. An interrupt ends the animation wherever
				// it has reached.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
