// Stand-in for the Easemob chat SDK's message (text messages, kept in memory).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMMessage {
	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, SUCCESS, FAIL }

	public Direct direct;
	public Status status = Status.CREATE;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	/**
	 * Nothing in this stub fills these attributes, so getStringAttribute always throws, where SDK
	 * messages take attributes through setAttribute.
	 */
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Direct direct) {
		this.direct = direct;
	}

	/** A text message from the logged-in user to the given user. */
	public static EMMessage createTxtSendMessage(String text, String toUser) {
		EMMessage message = new EMMessage(Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.to = toUser;
		message.body = new TextMessageBody(text);
		return message;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}

	@Override
	public String toString() {
		String text = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "";
		return "EMMessage{from:" + from + ", to:" + to + ", time:" + msgTime
				+ ", text:" + text + ", attributes:" + attributes + "}";
	}
}
