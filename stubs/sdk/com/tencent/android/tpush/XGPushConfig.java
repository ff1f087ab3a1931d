// Stand-in for the XG push SDK's settings: debug flag and this device's token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
	static final String PREFS = "xg_push";
	static final String KEY_TOKEN = "token";
	static final String KEY_SERVICE = "service";

	/**
	 * This stub ignores the flag, where the XG SDK turns its debug logging on or off.
	 */
	public static void enableDebug(Context context, boolean enable) {
	}

	/** The token given at registration, or "" before it. */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, "");
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
