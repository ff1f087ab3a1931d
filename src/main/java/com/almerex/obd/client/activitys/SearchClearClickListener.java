/*
 * Clears the conversation search box and hides the keyboard.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
	private final ChatAllHistoryActivity activity;

	SearchClearClickListener(ChatAllHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clearing the text fires the field's TextWatchers just like typing does; where
		// QueryTextWatcher is attached, that resets the filter and hides the clear button.
		activity.query.getText().clear();
		activity.hideKeyboard();
	}
}
