/*
 * Fills the list of one of SecretaryActivity's four message tabs from a /messageList reply. The
 * tab's ListView is found through its SwipeRefreshLayout, and the MessageAdapter is found behind
 * any header wrapper. Every reply, good or failed, first strips the shared loading footer from all
 * four lists. The tab number, 0 to 3, also picks which hasMore flag on the activity is updated.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.MessageAdapter;
import com.almerex.obd.client.domain.SecretaryItem;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of /messageList for the tab that asked for it: a first page replaces the tab's list, a
 * later one is appended. A page shorter than PAGE_SIZE ends paging for that tab.
 */
class MessageListCallback extends com.almerex.obd.client.http.JsonHttpResponseHandler {
	static final int PAGE_SIZE = 10;
	final SecretaryActivity activity;
	final int tab;

	MessageListCallback(SecretaryActivity activity, Context context, boolean showDialog, boolean clearAll, int tab) {
		super(context, showDialog, clearAll);
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	protected void refreshView(JSONObject response, boolean clearAll) {
		// A tab outside 0 to 3, or a reply with no data array, shows the server msg and leaves
		// both the list and the hasMore flag untouched.
		ListView list = listView(tab);
		removeFooter();
		JSONArray data = response.optJSONArray("data");
		if (list == null || data == null) {
			ToastUtil.show(activity, response.optString("msg", "加载失败"), Toast.LENGTH_SHORT);
			return;
		}
		ListAdapter adapter = list.getAdapter();
		// With a header or footer attached, getAdapter returns the wrapper, so the real
		// MessageAdapter is unwrapped before its items are edited.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		MessageAdapter messages = (MessageAdapter) adapter;
		List<SecretaryItem> items = messages.getItems();
		if (clearAll) {
			items.clear();
		}
		try {
			// messageId is required. A bad item stops the loop with a toast, but items parsed
			// before it stay and the view is still notified.
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				items.add(new SecretaryItem(o.getString("messageId"), o.optString("title"), o.optString("time"),
						o.optInt("picNum"), SecretaryActivity.parseStringList(o.optJSONArray("picUrls")),
						o.optInt("type"), o.optString("pubName"), o.optString("pubId")));
			}
		} catch (JSONException e) {
			ToastUtil.show(activity, "加载失败", Toast.LENGTH_SHORT);
		}
		messages.notifyDataSetChanged();
		// more compares this page's length, not the list size. For example, 7 items give false and
		// stop paging for the tab, while 10 give true.
		boolean more = data.length() >= PAGE_SIZE;
		switch (tab) {
		case 0:
			activity.allHasMore = more;
			break;
		case 1:
			activity.xiaoMiHasMore = more;
			break;
		case 2:
			activity.youHuiHasMore = more;
			break;
		case 3:
			activity.yongCheHasMore = more;
			break;
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		removeFooter();
		ToastUtil.show(activity, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT);
	}

	SwipeRefreshLayout swipeLayout(int tab) {
		switch (tab) {
		case 0:
			return activity.allSwipeLayout;
		case 1:
			return activity.xiaoMiSwipeLayout;
		case 2:
			return activity.youHuiSwipeLayout;
		case 3:
			return activity.yongCheSwipeLayout;
		}
		return null;
	}

	private ListView listView(int tab) {
		SwipeRefreshLayout layout = swipeLayout(tab);
		return layout == null ? null : (ListView) layout.findViewById(R.id.msgListview);
	}

	/** The one footer may hang on any of the four lists; a finished load takes it off. */
	private void removeFooter() {
		// Removal repeats until it fails, so the footer comes off even if it was added to one list
		// more than once.
		for (int i = 0; i < 4; i++) {
			ListView list = listView(i);
			while (list != null && list.removeFooterView(activity.footerView)) {
			}
		}
	}
}
