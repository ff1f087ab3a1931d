// Stand-in for the Easemob chat SDK's entry point (app key, init, debug mode).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private String appkey;
	private Context context;
	private boolean debugMode;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
