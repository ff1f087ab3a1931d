// Stand-in for the Easemob chat SDK's chat options.
package com.easemob.chat;

public class EMChatOptions {
	/**
	 * Every option setter here ignores its value, where the SDK's options keep and apply it.
	 */
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotificationEnable(boolean value) {
	}

	public void setNoticeBySound(boolean value) {
	}

	public void setNoticedByVibrate(boolean value) {
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
	}
}
