/*
 * Reads the message-alert switches from the app's default shared preferences through one lazily
 * created instance. Each getter returns true until its key has been stored as false.
 */
package com.almerex.obd.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 消息提醒设置（通知、声音、震动、扬声器），默认全部打开。
 */
public class PreferenceUtils {

	private static PreferenceUtils instance;
	private final SharedPreferences prefs;

	private PreferenceUtils(Context context) {
		// Uses the application context, so the long-lived singleton holds no Activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Synchronized so two racing first calls cannot build two instances. Contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return prefs.getBoolean("shared_key_setting_notification", true);
	}

	public boolean getSettingMsgSound() {
		return prefs.getBoolean("shared_key_setting_sound", true);
	}

	public boolean getSettingMsgVibrate() {
		return prefs.getBoolean("shared_key_setting_vibrate", true);
	}

	public boolean getSettingMsgSpeaker() {
		return prefs.getBoolean("shared_key_setting_speaker", true);
	}
}
