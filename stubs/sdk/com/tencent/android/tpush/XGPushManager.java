// Stand-in for the XG push SDK's manager: registration gives this device a token; no pushes arrive.
package com.tencent.android.tpush;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	/** Registers this device and answers on the caller's thread with its token. */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token.length() == 0) {
			// The token is made locally from a random UUID and kept until unregisterPush, where
			// the XG service issues it from its server.
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().remove(XGPushConfig.KEY_TOKEN).commit();
	}

	public static boolean isEnableService(Context context) {
		return XGPushConfig.prefs(context).getBoolean(XGPushConfig.KEY_SERVICE, false);
	}

	public static void enableService(Context context, boolean enable) {
		XGPushConfig.prefs(context).edit().putBoolean(XGPushConfig.KEY_SERVICE, enable).commit();
	}

	/** The click that opened this activity from a push notification, or null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT));
	}

	public static void onActivityStoped(Activity activity) {
	}
}
