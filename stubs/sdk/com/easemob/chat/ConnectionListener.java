// Stand-in for the Easemob chat SDK's connection listener.
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String error);

	void onConnecting(String progress);

	void onReConnected();

	void onReConnecting();
}
