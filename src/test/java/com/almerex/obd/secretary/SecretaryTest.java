/*
 * Tests the secretary news screen and its detail page against StubServer: the tabs and their
 * lists, paging through a loading footer, pull to refresh, the detail's web view and its share.
 * Several steps hold the StubServer class monitor while acting on the UI. The server's answers to
 * those requests cannot arrive until the block ends, which fixes the order of answers and user
 * actions. fromHome and get are package helpers that the notice and device tests also use.
 */
package com.almerex.obd.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.SecretaryActivity;
import com.almerex.obd.client.activitys.SecretaryZhiXunActivity;
import com.almerex.obd.client.domain.SecretaryItem;
import com.almerex.obd.testing.StubServerRule;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** The secretary news: tabs, paging, pull to refresh, a news item's page and its share. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// Looks only at fields declared by the object's own class; a field from a superclass makes
		// getDeclaredField throw. The cast is unchecked, so a wrong target type fails at the
		// caller's assignment.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static String title(ListView list, int row) {
		// Uses the adapter position as given, with no leading row skipped.
		return ((SecretaryItem) list.getAdapter().getItem(row)).getTitle();
	}

	/** The screen a home-tab entry opens (as the app reaches it). */
	static Intent fromHome(java.util.function.Consumer<BottomTabActivity> tap) {
		// Builds the home screen, lets the caller tap one entry, and returns the intent that tap
		// started, or null if it started none.
		BottomTabActivity home = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		tap.accept(home);
		return shadowOf(home).getNextStartedActivity();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the first token the whole UTF-8 body; an empty body makes
			// next() throw.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void tabsPageAndRefreshFromTheServer() throws Exception {
		Intent open = fromHome(h -> h.secretary8(null));
		final SecretaryActivity a;
		synchronized (StubServer.class) { // the server answers 全部's first page only after 小秘提醒 is tapped
			// setup() sends the first list requests while the monitor is held.
			a = Robolectric.buildActivity(SecretaryActivity.class, open).setup().visible().get();
			a.findViewById(R.id.xiaoMi).performClick();
		}
		ListView all = field(a, "allListView");
		ListView xiaoMi = field(a, "xiaoMiListView");
		// Both lists fill first: 10 rows in the all list and 5 in xiaoMi.
		StubServerRule.waitFor(() -> all.getCount() == 10 && xiaoMi.getCount() == 5);
		synchronized (StubServer.class) { // 全部's first page answers after its emptied list is dragged
			a.findViewById(R.id.allZhiXun).performClick();
			// Reselecting the all tab empties its list, and the scroll is the drag its first page
			// waits for.
			all.scrollListBy(100);
		}
		StubServerRule.waitFor(() -> all.getAdapter().getCount() == 10);
		assertEquals("如何省油驾驶", title(all, 0));
		synchronized (StubServer.class) { // the next page answers after the user stops at its footer once more
			// Two idle stops at the end while the first page request is still unanswered must
			// still leave a single footer.
			StubServerRule.stopAtTheEndTwice(a, all);
		}
		assertEquals("the next page loads once", 1, all.getFooterViewsCount());
		int footer = all.getCount() - 1;
		// Clicking the loading footer must not open a detail screen.
		all.performItemClick(all.getAdapter().getView(footer, null, all), footer, footer);
		assertNull("the loading footer is no news item", shadowOf(a).getNextStartedActivity());
		// The second page brings 4 items (10 + 4 = 14), fewer than a full page, so the footer goes
		// and another idle stop must not bring it back.
		StubServerRule.waitFor(() -> all.getCount() == 14);
		assertEquals("今日限行尾号提醒", title(all, 13));
		assertEquals(0, all.getFooterViewsCount());
		a.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("a short page ends paging", 0, all.getFooterViewsCount());

		a.findViewById(R.id.youHui).performClick();
		ListView youHui = field(a, "youHuiListView");
		StubServerRule.waitFor(() -> youHui.getCount() == 4);
		assertEquals("轮胎换季优惠", title(youHui, 0));
		assertEquals(a.getResources().getColor(R.color.all_blue_text),
				((TextView) a.findViewById(R.id.youHui)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.jour_gray_text),
				((TextView) a.findViewById(R.id.allZhiXun)).getCurrentTextColor());

		// A type 2 item added to the server's list, then a refresh with the spinner on, must put
		// it first in youHui and stop the spinner.
		StubServer.list("secretaryNews").add(JSON.parseObject("{\"messageId\":\"20\",\"type\":2,\"title\":\"新店开业\","
				+ "\"time\":\"2015-10-20 09:00\",\"pubName\":\"优惠活动\",\"pubId\":\"p2\",\"picUrls\":[],\"content\":\"开业\",\"readBy\":[]}"));
		SwipeRefreshLayout swipe = field(a, "youHuiSwipeLayout");
		swipe.setRefreshing(true);
		a.onRefresh();
		StubServerRule.waitFor(() -> youHui.getCount() == 5 && !swipe.isRefreshing());
		assertEquals("新店开业", title(youHui, 0));
	}

	@Test
	public void newsPageIsShownAndSharedWithItsLink() throws Exception {
		StubServerRule.loginAs("13800000001", "123456");
		SecretaryActivity a = Robolectric.buildActivity(SecretaryActivity.class, fromHome(h -> h.secretary8(null)))
				.setup().visible().get();
		ListView all = field(a, "allListView");
		StubServerRule.waitFor(() -> all.getCount() == 10);
		// Logged in as the first owner, row 2 opens news 12, and the intent carries its id and
		// first picture.
		all.performItemClick(all.getChildAt(2), 2, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("12", open.getStringExtra("messageId"));
		assertEquals("http://img.cdn-host.example/pics/news/12.png", open.getStringExtra("imgUrl"));

		SecretaryZhiXunActivity z = Robolectric.buildActivity(SecretaryZhiXunActivity.class, open).setup().get();
		WebView web = (WebView) ((LinearLayout) z.findViewById(R.id.webview)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/V10/messageDetailPage?msgId=12&passport=pass1001"));
		UMSocialService share = field(z, "shareService");
		int opened = share.getOpenCount();
		z.findViewById(R.id.titleRightbtn).performClick();
		assertEquals(opened + 1, share.getOpenCount());
		// The shared link is the page URL without the passport parameter, so the passport is not
		// shared.
		assertEquals(page.replace("&passport=pass1001", ""), share.getTargetUrl());
		assertEquals("正确使用空调", share.getShareContent());

		assertTrue(get(page).contains("<h3>正确使用空调</h3>"));
	}
}
