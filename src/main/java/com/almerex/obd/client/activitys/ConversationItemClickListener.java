/*
 * Opens ChatActivity for the tapped conversation, passing the peer's user name as userId. If that
 * name is the logged-in user, the supplied message is shown as a toast instead.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

/**
 * 点击会话：打开与对方的聊天；不能和自己聊天。
 */
class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	private final ChatAllHistoryActivity activity;
	private final String cantChatMsg;

	ConversationItemClickListener(ChatAllHistoryActivity activity, String cantChatMsg) {
		this.activity = activity;
		this.cantChatMsg = cantChatMsg;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads through the activity's adapter, so position maps to the same conversation the row
		// shows.
		EMConversation conversation = activity.adapter.getItem(position);
		String username = conversation.getUserName();
		// equals is called on the conversation's name, so a null current user just fails the
		// check.
		if (username.equals(EMChatManager.getInstance().getCurrentUser())) {
			Toast.makeText(activity, cantChatMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("userId", username);
		activity.startActivity(intent);
	}
}
