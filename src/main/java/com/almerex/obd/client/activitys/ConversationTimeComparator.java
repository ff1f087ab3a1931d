/*
 * Orders (time, conversation) pairs by the Long in first, newest first.
 */
package com.almerex.obd.client.activitys;

import android.util.Pair;

import com.easemob.chat.EMConversation;

import java.util.Comparator;

/**
 * 按最后一条消息的时间排序，最新的在前。
 */
class ConversationTimeComparator implements Comparator<Pair<Long, EMConversation>> {
	ConversationTimeComparator(ChatAllHistoryActivity activity) {
	}

	@Override
	public int compare(Pair<Long, EMConversation> a, Pair<Long, EMConversation> b) {
		// b is compared with a to reverse the order. For example, times 200 and 100 sort 200
		// first.
		return b.first.compareTo(a.first);
	}
}
