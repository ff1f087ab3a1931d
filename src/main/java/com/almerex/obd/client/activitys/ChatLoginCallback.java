/*
 * Result of logging in to the chat server. Success sets the application's chat-logged-in flag and
 * logs the user name. Failure only logs the code and message, and progress is ignored. These calls
 * arrive on the SDK's thread, and none of them touches a view.
 */
package com.almerex.obd.client.activitys;

import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.utils.LogUtil;
import com.easemob.EMCallBack;

/**
 * 聊天服务器登录的结果（在 SDK 的线程上回调）。
 */
class ChatLoginCallback implements EMCallBack {
	private final String username;

	ChatLoginCallback(BottomTabActivity.ChatLoginTask task, String username) {
		this.username = username;
	}

	@Override
	public void onSuccess() {
		ObdApplication.getInstance().getChatStatus().setChatLoggedIn(true);
		LogUtil.info(BottomTabActivity.TAG, "chat login " + username);
	}

	@Override
	public void onError(int code, String message) {
		LogUtil.error(BottomTabActivity.TAG, "chat login failed " + code, message);
	}

	@Override
	public void onProgress(int progress, String status) {
	}
}
