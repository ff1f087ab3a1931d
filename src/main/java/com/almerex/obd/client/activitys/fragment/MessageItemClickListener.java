/*
 * Opens the detail screen for the notice that was tapped.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almerex.obd.client.activitys.MessagesDetailActivity;
import com.almerex.obd.client.domain.Notice;

/** A notice row opens its detail (extra mid = the notice id). */
class MessageItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageFragment fragment;

	MessageItemClickListener(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes noticeItems directly, so that list must be in the same order as the
		// adapter's rows, with no header rows in front.
		Notice notice = fragment.noticeItems.get(position);
		Intent intent = new Intent(fragment.getActivity(), MessagesDetailActivity.class);
		// The id is sent as a String under "mid".
		intent.putExtra("mid", String.valueOf(notice.id));
		fragment.startActivity(intent);
	}
}
