/*
 * Handles the reply to a pull-to-refresh as MessageListCallback does, then stops the spinner on
 * every tab.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/** A pulled-to-refresh first page: as MessageListCallback, then the tab stops refreshing. */
class RefreshMessageListCallback extends MessageListCallback {
	RefreshMessageListCallback(SecretaryActivity activity, Context context, boolean showDialog, boolean clearAll, int tab) {
		super(activity, context, showDialog, clearAll, tab);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// All four tab layouts are checked, not only the tab that was loaded. Calling
		// setRefreshing(false) only where it is running avoids redundant calls on idle layouts.
		for (int i = 0; i < 4; i++) {
			SwipeRefreshLayout layout = swipeLayout(i);
			if (layout.isRefreshing()) {
				layout.setRefreshing(false);
			}
		}
	}
}
