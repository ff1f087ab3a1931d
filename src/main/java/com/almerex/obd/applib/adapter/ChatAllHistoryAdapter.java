/*
 * Binds each chat conversation to a row of row_chat_history, showing the peer's user name, the
 * unread count and the time of the last message. Rows are recycled through convertView, so every
 * field is rewritten on each call and no value is left over from the conversation the row showed
 * before.
 */
package com.almerex.obd.applib.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 会话列表：对方、最后一条消息的时间与未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when the list offers no recycled row. The parent is passed for layout
		// params, and attaching is left to the list.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_history, parent, false);
		}
		EMConversation conversation = getItem(position);
		((TextView) convertView.findViewById(R.id.chat_name)).setText(conversation.getUserName());
		int unread = conversation.getUnreadMsgCount();
		TextView unreadView = (TextView) convertView.findViewById(R.id.chat_unread);
		unreadView.setText(String.valueOf(unread));
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// when the count drops to zero.
		unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		// A conversation with no messages gets an empty time. Otherwise the message time in
		// milliseconds is formatted down to the minute.
		EMMessage last = conversation.getLastMessage();
		((TextView) convertView.findViewById(R.id.chat_time)).setText(last == null ? ""
				: DateFormat.format("yyyy-MM-dd HH:mm", last.getMsgTime()));
		return convertView;
	}
}
