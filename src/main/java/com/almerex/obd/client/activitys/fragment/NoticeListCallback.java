/*
 * Handles the notice list reply. When code is 0 and data is an array, it replaces
 * MessageFragment's noticeItems with Notice objects built from the entries and hands the list to
 * noticeAdapter. Any other reply leaves the list alone and toasts the server msg, or a fallback
 * text.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.domain.Notice;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** /noticeList for one notice type: fills the fragment's list; a refusal shows its msg. */
class NoticeListCallback extends JsonHttpResponseHandler {
	private final MessageFragment fragment;

	NoticeListCallback(MessageFragment fragment, Context context) {
		super(context, false);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONArray data = response.optJSONArray("data");
		// A reply without code counts as -1 and is treated as a failure.
		if (response.optInt("code", -1) != 0 || data == null) {
			ToastUtil.show(context, response.optString("msg", "加载失败"), Toast.LENGTH_SHORT);
			return;
		}
		// Cleared first so a repeated load replaces the list instead of appending to it.
		fragment.noticeItems.clear();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				// Entries that are not objects are skipped; missing fields fall back to 0 or an
				// empty string through opt*.
				continue;
			}
			Notice notice = new Notice();
			notice.id = item.optInt("id");
			notice.time = item.optString("time");
			notice.read = item.optInt("read");
			notice.title = item.optString("title");
			notice.type = item.optInt("type");
			fragment.noticeItems.add(notice);
		}
		fragment.noticeAdapter.updateData(fragment.noticeItems);
	}
}
