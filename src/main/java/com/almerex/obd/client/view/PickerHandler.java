/*
 * Runs on the main looper. For each message it moves the view's offset one SPEED_FACTOR step
 * toward zero and redraws. Once the offset is within one step, it snaps to zero, stops the scroll
 * task and reports the selection.
 */
package com.almerex.obd.client.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 松手后把 PickerView 的偏移逐步拉回 0，停下时通知选中项。
 */
class PickerHandler extends Handler {

	private final PickerView view;

	PickerHandler(PickerView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (Math.abs(view.offset) < PickerView.SPEED_FACTOR) {
			view.offset = 0;
			if (view.scrollTask != null) {
				view.scrollTask.cancel();
				view.scrollTask = null;
				// Guarded by scrollTask, so a message that arrives after the stop does not report
				// the selection a second time.
				view.notifySelected();
			}
		} else {
			view.offset -= view.offset / Math.abs(view.offset) * PickerView.SPEED_FACTOR;
		}
		view.invalidate();
	}
}
