// Stand-in for the Umeng update SDK's agent: every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * These three settings are ignored here, where the Umeng agent applies them to its update
	 * checks.
	 */
	public static void setUpdateOnlyWifi(boolean value) {
	}

	public static void setUpdateAutoPopup(boolean value) {
	}

	public static void setUpdateCheckConfig(boolean value) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Answers on the main thread later, to the listener set by then. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener current = listener;
				if (current != null) {
					current.onUpdateReturned(UpdateStatus.No, new UpdateResponse());
				}
			}
		});
	}

	/** There is never an update here, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
