/*
 * Touch listener that hides the keyboard on any touch of the conversation list. It returns false,
 * so scrolling and item clicks still reach the list.
 */
package com.almerex.obd.client.activitys;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸会话列表时收起键盘。
 */
class ConversationListTouchListener implements View.OnTouchListener {
	private final ChatAllHistoryActivity activity;

	ConversationListTouchListener(ChatAllHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		return false;
	}
}
