// Stand-in for the Easemob chat SDK's entry point (app key, init, debug mode).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void setAppkey(String appkey) {
	}

	/**
	 * init does nothing in this stub, where the Easemob SDK starts its chat service.
	 */
	public void init(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
	}
}
