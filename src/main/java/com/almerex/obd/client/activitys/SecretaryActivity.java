/*
 * Shows messages in four tabs, each a ViewPager page with its own ListView, MessageAdapter, item
 * list, swipe-refresh layout and has-more flag, and the tab index 0–3 doubles as the type sent to
 * the server. currentTab, set by tab clicks and page selection, decides which list onItemClick and
 * onScrollStateChanged act on. Selecting a page clears that tab's list and reloads it from fromId
 * "0". Scrolling to the idle end of a list hangs the shared footer on it and asks for the page
 * after the last item's message id. Each request hands MessageListCallback the activity, the
 * refresh flag and the tab type.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.MessageAdapter;
import com.almerex.obd.client.activitys.adapter.MyMessagePagerAdapter;
import com.almerex.obd.client.domain.SecretaryItem;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SecretaryActivity extends ActivitySupport implements ViewPager.OnPageChangeListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	final String logTag = SecretaryActivity.class.getSimpleName();
	private TextView titleView;
	private TextView backButton;
	private LinearLayout secretaryLayout;
	private ViewPager messagePager;
	private TextView allTab;
	private TextView xiaoMiTab;
	private TextView youHuiTab;
	private TextView yongCheTab;
	/**
	 * Exactly one tab label carries selectedColor at a time and the other three carry normalColor;
	 * onPageSelected keeps this in step with the pager.
	 */
	private int selectedColor;
	private int normalColor;
	
	private ArrayList<View> pageViews;
	private MyMessagePagerAdapter pagerAdapter;
	
	private MessageAdapter allListAdapter;
	private MessageAdapter xiaoMiListAdapter;
	private MessageAdapter youHuiListAdapter;
	private MessageAdapter yongCheListAdapter;

	private ListView xiaoMiListView;
	private ListView allListView;
	private ListView youHuiListView;
	private ListView yongCheListView;
	
	private ArrayList<SecretaryItem> allItems;
	private ArrayList<SecretaryItem> xiaoMiItems;
	private ArrayList<SecretaryItem> youHuiItems;
	private ArrayList<SecretaryItem> yongCheItems;

	/**
	 * A single footer view shared by all four lists. Its presence on any list is read as a page
	 * load in progress, and clicks on it are ignored.
	 */
	View footerView;
	private SwipeRefreshLayout footerSwipeLayout; 
	/**
	 * Holds 0 for the all tab and 1 to 3 for the others; it must match both the pager position and
	 * the type used in loadMessages.
	 */
	int currentTab = 0;
	/**
	 * All flags start true. While a tab's flag is false, reaching the end of its list loads
	 * nothing more.
	 */
	boolean allHasMore = true;
	boolean xiaoMiHasMore = true;
	boolean youHuiHasMore = true;
	boolean yongCheHasMore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		selectedColor = res.getColor(R.color.all_blue_text);
		normalColor = res.getColor(R.color.jour_gray_text);
		// The lists exist before their adapters because each adapter wraps the same list object,
		// so clearing a list and notifying its adapter empties the visible rows.
		allItems = new ArrayList<SecretaryItem>();
		xiaoMiItems = new ArrayList<SecretaryItem>();
		youHuiItems = new ArrayList<SecretaryItem>();
		yongCheItems = new ArrayList<SecretaryItem>();
		
		// The layout has to be set before any findViewById below can find the title bar, tabs or
		// pager.
		setContentView(R.layout.activity_secretary);
		
		secretaryLayout = (LinearLayout) findViewById(R.id.secretary);
		backButton = (TextView) findViewById(R.id.titleftbtn);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("我的小秘");
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new SecretaryBackListener(this));
		footerView = createFooterView();
		allTab = (TextView) findViewById(R.id.allZhiXun);
		xiaoMiTab = (TextView) findViewById(R.id.xiaoMi);
		youHuiTab = (TextView) findViewById(R.id.youHui);
		yongCheTab = (TextView) findViewById(R.id.yongChe);
		
		messagePager = (ViewPager) findViewById(R.id.sec_pager_message);
		pageViews = new ArrayList<View>();
		LayoutInflater li = LayoutInflater.from(this);
		// All four pages are inflated from one layout, so each holds its own msgListview and
		// id_swipe_ly; lookups go through the page view, not the activity.
		View allPage = li.inflate(R.layout.view_tab_list, null);
		View xiaoMiPage = li.inflate(R.layout.view_tab_list, null);
		View youHuiPage = li.inflate(R.layout.view_tab_list, null);
		View yongChePage = li.inflate(R.layout.view_tab_list, null);

		// list views for each tab
		allListView = (ListView) allPage.findViewById(R.id.msgListview);
		xiaoMiListView = (ListView) xiaoMiPage.findViewById(R.id.msgListview);
		youHuiListView = (ListView) youHuiPage.findViewById(R.id.msgListview);
		yongCheListView = (ListView) yongChePage.findViewById(R.id.msgListview);
		
		allListAdapter = new MessageAdapter(this, allItems);
		xiaoMiListAdapter = new MessageAdapter(this, xiaoMiItems);
		youHuiListAdapter = new MessageAdapter(this, youHuiItems);
		yongCheListAdapter = new MessageAdapter(this, yongCheItems);
		allListView.setAdapter(allListAdapter);
		xiaoMiListView.setAdapter(xiaoMiListAdapter);
		youHuiListView.setAdapter(youHuiListAdapter);
		yongCheListView.setAdapter(yongCheListAdapter);
		
		// One listener serves all four lists; it picks the list by currentTab, not by the parent
		// view it is given.
		allListView.setOnItemClickListener(this);
		xiaoMiListView.setOnItemClickListener(this);
		youHuiListView.setOnItemClickListener(this);
		yongCheListView.setOnItemClickListener(this);
		
		allListView.setOnScrollListener(this);
		xiaoMiListView.setOnScrollListener(this);
		youHuiListView.setOnScrollListener(this);
		yongCheListView.setOnScrollListener(this);
		
		allSwipeLayout = (SwipeRefreshLayout) allPage.findViewById(R.id.id_swipe_ly);
		xiaoMiSwipeLayout = (SwipeRefreshLayout) xiaoMiPage.findViewById(R.id.id_swipe_ly);
		youHuiSwipeLayout = (SwipeRefreshLayout) youHuiPage.findViewById(R.id.id_swipe_ly);
		yongCheSwipeLayout = (SwipeRefreshLayout) yongChePage.findViewById(R.id.id_swipe_ly);

		allSwipeLayout.setOnRefreshListener(this);
		xiaoMiSwipeLayout.setOnRefreshListener(this);
		youHuiSwipeLayout.setOnRefreshListener(this);
		yongCheSwipeLayout.setOnRefreshListener(this);
		
		allSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		xiaoMiSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		youHuiSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		yongCheSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		// Insertion order fixes pager positions 0 to 3, which must match the TabClickListener
		// indices and the types passed to loadMessages.
		pageViews.add(allPage);
		pageViews.add(xiaoMiPage);
		pageViews.add(youHuiPage);
		pageViews.add(yongChePage);
		
		pagerAdapter = new MyMessagePagerAdapter(pageViews);
		messagePager.setAdapter(pagerAdapter);
		messagePager.setOnPageChangeListener(this);
		
		// The pager starts on position 0, so the all tab is highlighted here and its first page is
		// requested at the end of onCreate.
		allTab.setTextColor(selectedColor);
		allTab.setOnClickListener(new TabClickListener(0));
		xiaoMiTab.setOnClickListener(new TabClickListener(1));
		youHuiTab.setOnClickListener(new TabClickListener(2));
		yongCheTab.setOnClickListener(new TabClickListener(3));
		// First load for the all tab: type 0, starting from id "0", as a refresh.
		loadMessages(0, "0", true);
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The loading footer is no item.
		if (view == footerView) {
			return;
		}
		SecretaryItem sItem = null;
		// position indexes the current tab's list directly. Since the footer is only ever appended
		// as the last row, and clicks on it returned above, a position within the items stays in
		// range.
		switch(currentTab) {
		case 0:
			sItem = allItems.get(position);
			break;
		case 1:
			sItem = xiaoMiItems.get(position);
			break;
		case 2:
			sItem = youHuiItems.get(position);
			break;
		case 3:
			sItem = yongCheItems.get(position);
			break;
		}
		if( sItem != null) {
			Intent intent = new Intent();
			intent.putExtra("messageId", sItem.getMessageId());
			// Only the first picture URL is passed, and only when the item reports at least one
			// picture.
			if(sItem.getPicNum() > 0) {
				intent.putExtra("imgUrl", sItem.getPicUrls().get(0));
			}
			intent.putExtra("title", sItem.getTitle());
			intent.putExtra("content", sItem.getTitle());
			// SecretaryZhiXunActivity reads the messageId, title, content and imgUrl extras to
			// build its page.
			intent.setClass(this, SecretaryZhiXunActivity.class);
			startActivity(intent);
			
		} else {
			LogUtil.error(logTag, "get MessageItem item null");
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only once scrolling has stopped with the last row visible, and not while
		// the one footer hangs on any list (a page is loading there).
		if(view.getLastVisiblePosition() == view.getCount() -1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& allListView.getFooterViewsCount() + xiaoMiListView.getFooterViewsCount()
						+ youHuiListView.getFooterViewsCount() + yongCheListView.getFooterViewsCount() == 0) {
			switch(currentTab) {
			case 0:
				if(!allHasMore) {
					return ;
				}
				// With an empty list the footer is still added but no request is sent, since there
				// is no last id to page from.
				if( allItems != null) {
					allListView.addFooterView(footerView);
					if(allItems.size() > 0) {
						// load next page
						loadMessages(currentTab, allItems.get(allItems.size() -1).getMessageId(), false);
					}
				}
				break;
			case 1:
				if(!xiaoMiHasMore) {
					return ;
				}
				if( xiaoMiItems != null) {
					xiaoMiListView.addFooterView(footerView);
					if(xiaoMiItems.size() > 0) {
						// load next page
						loadMessages(currentTab, xiaoMiItems.get(xiaoMiItems.size() -1).getMessageId(), false);
					}
				}
				break;
			case 2:
				if(!youHuiHasMore) {
					return ;
				}
				if( youHuiItems != null) {
					youHuiListView.addFooterView(footerView);
					if(youHuiItems.size() > 0) {
						// load next page
						loadMessages(currentTab, youHuiItems.get(youHuiItems.size() -1).getMessageId(), false);
					}
				}				
				break;
			case 3:
				if(!yongCheHasMore) {
					return ;
				}
				if( yongCheItems != null) {
					yongCheListView.addFooterView(footerView);
					if(yongCheItems.size() > 0) {
						// load next page
						loadMessages(currentTab, yongCheItems.get(yongCheItems.size() -1).getMessageId(), false);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Moves the pager and sets currentTab at once; the highlight change and reload come from
	 * onPageSelected, which the pager calls when the page actually changes.
	 */
	private class TabClickListener implements View.OnClickListener{
		private int tabIndex = 0;
		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}
		@Override
		public void onClick(View v) {
			messagePager.setCurrentItem(tabIndex);
			currentTab = tabIndex;
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Each page change resets that tab: set the highlight, clear its items, notify the adapter
		// so the old rows vanish, then reload from id "0". Example: swiping to page 2 empties
		// youHuiItems and requests type 2 from "0".
		currentTab = position;
		switch(position) {
			case 0:
				allTab.setTextColor(selectedColor);
				xiaoMiTab.setTextColor(normalColor);
				youHuiTab.setTextColor(normalColor);
				yongCheTab.setTextColor(normalColor);
				allItems.clear();
				allListAdapter.notifyDataSetChanged();
				loadMessages(0, "0", true);
				break;
			case 1:
				xiaoMiTab.setTextColor(selectedColor);
				allTab.setTextColor(normalColor);
				youHuiTab.setTextColor(normalColor);
				yongCheTab.setTextColor(normalColor);
				xiaoMiItems.clear();
				xiaoMiListAdapter.notifyDataSetChanged();
				loadMessages(1, "0", true);
				break;
			case 2:
				youHuiTab.setTextColor(selectedColor);
				allTab.setTextColor(normalColor);
				xiaoMiTab.setTextColor(normalColor);
				yongCheTab.setTextColor(normalColor);
				youHuiItems.clear();
				youHuiListAdapter.notifyDataSetChanged();
				loadMessages(2, "0", true);
				break;
			case 3:
				yongCheTab.setTextColor(selectedColor);
				allTab.setTextColor(normalColor);
				xiaoMiTab.setTextColor(normalColor);
				youHuiTab.setTextColor(normalColor);
				yongCheItems.clear();
				yongCheListAdapter.notifyDataSetChanged();
				loadMessages(3, "0", true);
				break;
		}
	}

	/**
	 * Sends carId and passport from the "System" preferences (empty strings if absent), plus
	 * fromId and the type as text, to BASE_URL plus the short version plus "/messageList". The
	 * refresh flag is passed to the callback twice.
	 */
	private void loadMessages(int type, String fromId, final boolean refresh) {
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("fromId", fromId);
		params.put("type", type +"");
		params.put("passport", prefs.getString("passport", ""));
		HttpClient2.getInstance().post(
				ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/messageList",params,
				new MessageListCallback(this, this, refresh, refresh, type));
	}
	
	/**
	 * A null or empty array yields an empty list. Otherwise each element becomes its toString
	 * form, so the number 5 becomes "5".
	 */
	public static ArrayList<String> parseStringList(JSONArray jArray) throws JSONException {
		ArrayList<String> result = new ArrayList<String>();
		if(jArray != null && jArray.length() > 0) {
			for(int i=0; i < jArray.length(); i++) {
				result.add(jArray.get(i).toString());
			}
		}
		return result;
	}
	
	/**
	 * Inflates row_footer with no parent, so the view stays unattached until a list adds it as a
	 * footer.
	 */
	public View createFooterView() {
		View contentView = getLayoutInflater().inflate(R.layout.row_footer, null);
		ProgressBar loadProgress = (ProgressBar) contentView.findViewById(R.id.ProgressBarFooter);
		TextView loadMessage = (TextView)contentView.findViewById(R.id.textFooter);
		return contentView;
	}
	
	/**
	 * Builds the same request as loadMessages and logs it at debug level, but hands the reply to
	 * RefreshMessageListCallback instead.
	 */
	final void loadMessagesWithLog(int type, String fromId, final boolean refresh) {
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("fromId", fromId);
		params.put("type", type +"");
		params.put("passport", prefs.getString("passport", ""));
		// the passport is a credential, so only the non-secret arguments are logged
		LogUtil.debug(logTag, "arg=" + "type=" + type + ", fromId=" + fromId);
		HttpClient2.getInstance().post(
				ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/messageList",params,
				new RefreshMessageListCallback(this, this, refresh, refresh, type));
	}
	
	@Override
	public void onRefresh() {
		LogUtil.debug(logTag, "onRefresh=" + allSwipeLayout.isRefreshing());
		if(allSwipeLayout.isRefreshing()) {
			postRefresh(0);
		} 
		if(xiaoMiSwipeLayout.isRefreshing()) {
			postRefresh(1);
		}
		if(youHuiSwipeLayout.isRefreshing()) {
			postRefresh(2);
		}
		if(yongCheSwipeLayout.isRefreshing()) {
			postRefresh(3);
		}
	}
	
	/**
	 * Assigned in onCreate before their refresh listeners are set, and read in onRefresh.
	 */
	SwipeRefreshLayout allSwipeLayout;
	SwipeRefreshLayout xiaoMiSwipeLayout;
	SwipeRefreshLayout youHuiSwipeLayout;
	SwipeRefreshLayout yongCheSwipeLayout;
	
	/**
	 * Runs a RefreshRunnable for the given tab index on the UI thread; any exception is printed
	 * and swallowed.
	 */
	public void postRefresh(int currentIndex) {
		try{
			runOnUiThread(new RefreshRunnable(this, currentIndex));
		}catch (Exception e){
			e.printStackTrace();
		}	
	}
	
	public void returnLast(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Drops the content views of the root layout after the activity is torn down.
	    if(secretaryLayout!=null){
		    secretaryLayout.removeAllViews();
		    secretaryLayout.destroyDrawingCache();
	    }
	}
}
