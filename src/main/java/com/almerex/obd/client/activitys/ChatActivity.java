/*
 * One-to-one chat screen. The peer id comes from the userId extra. refresh rebuilds the whole list
 * of plain-text rows from the SDK's conversation, once on creation and again after every send.
 * send hands a text message to the chat manager before calling refresh.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 与客服（extra userId）的单聊：列出会话中的消息，发送文字。
 */
public class ChatActivity extends ActivitySupport {
	private String toChatUsername;
	private String peerName;
	private EditText sendText;
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		peerName = getIntent().getStringExtra("kefuName");
		// The title falls back from kefuName to userName to the raw id, so the id shows when no
		// display name was passed.
		if (peerName == null) {
			peerName = getIntent().getStringExtra("userName");
		}
		if (peerName == null) {
			peerName = toChatUsername;
		}
		setTitle(peerName);
		sendText = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refresh();
	}

	private void send() {
		String text = sendText.getText().toString().trim();
		// trim makes whitespace-only input count as empty. For example, two spaces show the prompt
		// and send nothing.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
		EMChatManager.getInstance().sendMessage(message);
		// Status is read right after sendMessage returns. A failure seen at that point shows a
		// toast, and the message still appears in the list, marked as unsent.
		if (message.status == EMMessage.Status.FAIL) {
			Toast.makeText(this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		// The input is cleared even when sending failed.
		sendText.setText("");
		refresh();
	}

	private void refresh() {
		// The rows are rebuilt from scratch each time, so messages never duplicate across
		// refreshes.
		rows.clear();
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		for (EMMessage m : conversation.getAllMessages()) {
			// Any message whose body is not text shows an empty text after the name.
			String text = m.getBody() instanceof TextMessageBody ? ((TextMessageBody) m.getBody()).getMessage() : "";
			// Sent messages are labelled as the user; received ones use peerName.
			String who = m.direct == EMMessage.Direct.SEND ? "我" : peerName;
			// Each row is the name, a full-width colon, the text, and an unsent marker when the
			// message status is FAIL.
			rows.add(who + "：" + text + (m.status == EMMessage.Status.FAIL ? "（未发送）" : ""));
		}
		adapter.notifyDataSetChanged();
	}
}
