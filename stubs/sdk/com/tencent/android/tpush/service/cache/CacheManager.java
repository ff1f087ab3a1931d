// Stand-in for the XG push SDK's registration cache.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager {
	/** The registered token, or "" when this device is not registered. */
	public static String getRegisterInfo(Context context) {
		return XGPushConfig.getToken(context);
	}
}
