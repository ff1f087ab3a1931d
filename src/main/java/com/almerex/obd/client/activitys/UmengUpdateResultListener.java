/*
 * Receives the result of the Umeng update check. It stores the response on BottomTabActivity and
 * asks it to check for a forced update only when a new version exists.
 */
package com.almerex.obd.client.activitys;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 友盟检查更新的结果：有新版本时再问服务端是否强制更新，没有则什么也不显示。
 */
public class UmengUpdateResultListener implements UmengUpdateListener {
	private final BottomTabActivity owner;

	public UmengUpdateResultListener(BottomTabActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onUpdateReturned(int status, UpdateResponse response) {
		// The response is stored for every status, before the check, so checkForceUpdate can read
		// it. A later result overwrites it.
		owner.updateResponse = response;
		if (status == UpdateStatus.Yes) {
			owner.checkForceUpdate();
		}
	}
}
