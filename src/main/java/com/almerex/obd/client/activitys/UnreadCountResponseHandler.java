/*
 * Handles the /noticeUnRead reply exactly as NoticeUnreadResponseHandler does; nothing is
 * overridden.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;

/**
 * 与 NoticeUnreadResponseHandler 相同的 /noticeUnRead 应答。
 */
class UnreadCountResponseHandler extends NoticeUnreadResponseHandler {
	UnreadCountResponseHandler(BottomTabActivity owner, Context context, boolean showDialog) {
		super(owner, context, showDialog);
	}
}
