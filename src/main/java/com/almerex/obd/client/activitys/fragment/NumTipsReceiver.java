/*
 * Reacts to count broadcasts. The message-count action drives menuMsgBg and any other action
 * drives menuSecretaryBg. A count above 0 shows the badge, and anything else hides it with GONE.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

/**
 * 未读消息数、未读小秘数：大于 0 时显示首页对应按钮上的角标。
 */
class NumTipsReceiver extends BroadcastReceiver {
	private final MenuFragment fragment;

	NumTipsReceiver(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ImageView badge = "com.almerex.obd.MENU_MSG_NUM_ACTION".equals(intent.getAction()) ? fragment.menuMsgBg
				: fragment.menuSecretaryBg;
		// The badge views may still be null before the fragment's view is built.
		if (badge != null) {
			// A missing num extra counts as 0 and hides the badge.
			badge.setVisibility(intent.getIntExtra("num", 0) > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
