// Stand-in for the Easemob chat SDK's chat manager: login, connection listeners, conversations in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** Answers on the caller's thread: any non-empty user and password log in and connect. */
	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			callback.onError(-1, "invalid user or password");
			return;
		}
		if (!user.equals(currentUser)) {
			conversations.clear();
		}
		currentUser = user;
		callback.onSuccess();
		for (ConnectionListener listener : listeners()) {
			listener.onConnected();
		}
	}

	public void logout() {
		currentUser = null;
		conversations.clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void addConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener)) {
				connectionListeners.add(listener);
			}
		}
	}

	/** The server drops this client (e.g. error "conflict" when the account logs in elsewhere). */
	public void disconnect(String error) {
		currentUser = null;
		for (ConnectionListener listener : listeners()) {
			listener.onDisConnected(error);
		}
	}

	private List<ConnectionListener> listeners() {
		synchronized (connectionListeners) {
			return new ArrayList<ConnectionListener>(connectionListeners);
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with the given user, created empty when there is none. */
	public EMConversation getConversation(String userName) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(userName);
			if (conversation == null) {
				conversation = new EMConversation(userName);
				conversations.put(userName, conversation);
			}
			return conversation;
		}
	}

	/** Stores the message in the conversation with its receiver; it fails when nobody is logged in. */
	public void sendMessage(EMMessage message) {
		// No message leaves the device here; the status is set at once from whether anyone is
		// logged in, where the SDK delivers it to the server.
		message.status = currentUser != null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		getConversation(message.getTo()).addMessage(message);
	}
}
