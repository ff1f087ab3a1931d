/*
 * Watches the search box of the conversation list. On each edit it filters the adapter by the
 * current text and shows the clear button only while there is text.
 */
package com.almerex.obd.client.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 搜索框：按输入过滤会话，有输入时显示清除按钮。
 */
class QueryTextWatcher implements TextWatcher {
	private final ChatAllHistoryActivity activity;

	QueryTextWatcher(ChatAllHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filter.filter runs the filtering off the calling thread and publishes the result later,
		// so the list can lag a keystroke behind.
		activity.adapter.getFilter().filter(s);
		// INVISIBLE keeps the button's space in the layout, so the search box does not change
		// width as it empties.
		activity.clearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
