/*
 * Lists chat conversations from the chat manager, sorted by last message time, with a search box
 * above the list. onCreate builds the list and its listeners only when the saved state lacks a
 * true "isConflict" flag. loadConversations takes every conversation, drops empty ones, pairs each
 * with its last message time and sorts the pairs with ConversationTimeComparator.
 * refreshConversations refills the same list instance passed to the adapter and then notifies it.
 * Listener helper classes receive the activity so they can reach hideKeyboard and these fields.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.applib.adapter.ChatAllHistoryAdapter;
import com.almerex.obd.client.ActivitySupport;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 会话列表
 * 
 */
public class ChatAllHistoryActivity extends ActivitySupport {

	private InputMethodManager inputMethodManager;
	/**
	 * A single list instance is kept for the adapter; it is cleared and refilled, never replaced.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	ChatAllHistoryAdapter adapter;
	EditText query;
	ImageButton clearSearch;
	public RelativeLayout errorLayout;
	public TextView errorMessageView;
	private ListView listView;
	private boolean conflictHandled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conversation_history);
		// After a conflict restart none of this runs, so the views, adapter and inputMethodManager
		// stay null. refreshConversations checks the adapter for null for this case.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("isConflict", false)) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			errorLayout = (RelativeLayout) findViewById(R.id.rl_error_item);
			errorMessageView = (TextView) errorLayout
					.findViewById(R.id.tv_connect_errormsg);
			conversations.addAll(loadConversations());
			listView = (ListView) findViewById(R.id.list);
			adapter = new ChatAllHistoryAdapter(this,
					1, conversations);
			// 设置adapter
			listView.setAdapter(adapter);
			final String cantChatMsg = getResources().getString(
					R.string.Cant_chat_with_yourself);
			listView.setOnItemClickListener(new ConversationItemClickListener(this,
					cantChatMsg));
			registerForContextMenu(listView);

			listView.setOnTouchListener(new ConversationListTouchListener(this));
			// 搜索框
			query = (EditText) findViewById(R.id.query);
			final String hint = getResources().getString(R.string.search);
			query.setHint(hint);
			clearSearch = (ImageButton) findViewById(R.id.search_clear);
			query.addTextChangedListener(new QueryTextWatcher(this));
			clearSearch.setOnClickListener(new SearchClearClickListener(this));
		}
	}

	void hideKeyboard() {
		// Skips the call when the window's soft input state is already hidden or no view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 刷新页面
	 */
	public void refreshConversations() {
		conversations.clear();
		conversations.addAll(loadConversations());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取所有会话
	 * 
	 * @return
	 */
	private List<EMConversation> loadConversations() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Holds the Hashtable's own lock while iterating, so its synchronized methods called from
		// other threads cannot change it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					// The sort key is the last message's time; conversations with no messages were
					// skipped above, so getLastMessage has a message to return.
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the trace is printed and the pairs keep the table's iteration order.
		try {
			sortConversations(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Unwraps the sorted pairs into a plain list of conversations in the same order.
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 */
	private void sortConversations(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new ConversationTimeComparator(this));
	}

}
