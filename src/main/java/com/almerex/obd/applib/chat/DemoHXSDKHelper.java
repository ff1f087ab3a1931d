/*
 * Applies the user's stored message preferences (notification, sound, vibration, speaker) to the
 * chat SDK's shared options, and does so only once per helper instance. Later calls return true at
 * once. The method is synchronized, so two threads cannot both pass the inited check.
 */
package com.almerex.obd.applib.chat;

import android.content.Context;

import com.almerex.obd.client.utils.PreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * 环信初始化帮助类：按用户的消息设置配置聊天选项，只做一次
 */
public class DemoHXSDKHelper {
	private boolean inited = false;

	public synchronized boolean onInit(Context context) {
		if (inited) {
			return true;
		}
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Invitations are never accepted automatically, whatever the stored preferences say.
		options.setAcceptInvitationAlways(false);
		PreferenceUtils settings = PreferenceUtils.getInstance(context);
		options.setNotificationEnable(settings.getSettingMsgNotification());
		options.setNoticeBySound(settings.getSettingMsgSound());
		options.setNoticedByVibrate(settings.getSettingMsgVibrate());
		options.setUseSpeaker(settings.getSettingMsgSpeaker());
		inited = true;
		return true;
	}
}
