/*
 * Reads the nickname from the private "System" preferences on every call. A nickname A gives
 * "A的行车数据，来自" followed by the app name, while an empty or missing nickname gives "我的行车数据，来自"
 * followed by the app name.
 */
package com.almerex.obd.client.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.almerex.obd.R;

/**
 * 分享文字，每次按当前登录的车主信息重新生成。
 */
public class DeviceUtil {

	private DeviceUtil() {
	}

	public static String getShareContent(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("System", Activity.MODE_PRIVATE);
		String name = prefs.getString("nickName", "");
		return (name.length() > 0 ? name + "的" : "我的") + "行车数据，来自" + activity.getString(R.string.app_name);
	}
}
