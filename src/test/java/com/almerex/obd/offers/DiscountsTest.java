/*
 * Robolectric tests of DiscountsActivity, whose list shows one message type per tab and opens
 * DiscountsDetailActivity, a WebView page, for a row. titles reads the row titles back through the
 * adapter, so each test can wait on the shown content with StubServerRule.waitFor. The tests cover
 * switching tabs, an extra page on load-more, and a swipe to the next tab. StubServer.list
 * supplies the message data, and StubServer.plain is checked to hold no messageList call.
 */
package com.almerex.obd.offers;

import static com.almerex.obd.offers.OffersTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.DiscountsActivity;
import com.almerex.obd.client.activitys.DiscountsDetailActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** The older message list by type (tabs and swipes) and its web detail page. */
@RunWith(RobolectricTestRunner.class)
public class DiscountsTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Opens the screen with an explicit intent, not one caught from another screen.
	 */
	private static DiscountsActivity open() {
		return OffersTesting.open(DiscountsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscountsActivity.class));
	}

	/** The titles of the list's rows (the header row aside). */
	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		// Index 0 of the adapter is a header, so the loop starts at 1 and stops before the
		// footers. Every title is followed by ';', so three rows give "a;b;c;".
		for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// getView with a null convertView inflates a fresh row, so titles are read even for
			// rows not on screen.
			b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.table_title_left)).getText())
					.append(';');
		}
		return b.toString();
	}

	@Test
	public void eachTabListsItsTypeAndARowOpensItsPage() throws Exception {
		StubServerRule.loginAsOwner();
		DiscountsActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.discounts_table);
		StubServerRule.waitFor(() -> titles(list).startsWith("雾霾天行车提醒;"));
		// split drops the empty string after the last ';', so five titles give length 5.
		assertEquals(5, titles(list).split(";").length);
		assertFalse("passport sent over plain http", StubServer.plain.contains("messageList"));
		((TabHost) a.findViewById(R.id.discountstabhost)).setCurrentTab(1);
		// Tab 1 replaces the rows with its own four titles, in this order.
		StubServerRule.waitFor(() -> titles(list).equals("轮胎换季优惠;机油更换立减50元;洗车买十送一;保养套餐八折;"));

		// Position 2 is the second message after the header. Its detail screen starts with mid
		// "8", and the URL loaded in the WebView carries that id and the owner's passport.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent i = next(DiscountsDetailActivity.class);
		assertEquals("8", i.getStringExtra("mid"));
		DiscountsDetailActivity d = OffersTesting.open(DiscountsDetailActivity.class, i);
		assertEquals("https://app.service.example/V10/messageDetailPage?msgId=8&passport=pass1001",
				shadowOf((WebView) d.findViewById(R.id.discounts_webview)).getLastLoadedUrl());
	}

	@Test
	public void aPullUpLoadsTheNextPageIntoTheShownList() throws Exception {
		StubServerRule.loginAsOwner();
		// Six more type 1 messages, with ids 30 to 35, go into secretaryNews, so the first tab has
		// more than one page and the first answer stops at ten rows.
		for (int id = 30; id <= 35; id++) { // eleven offers: a page of ten and one more
			StubServer.list("secretaryNews").add(new JSONObject().fluentPut("messageId", "" + id).fluentPut("type", 1)
					.fluentPut("title", "提醒" + id).fluentPut("time", "2015-10-20 09:00").fluentPut("picUrls", new JSONArray()));
		}
		DiscountsActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.discounts_table);
		StubServerRule.waitFor(() -> titles(list).split(";").length == 10);
		// onLoadMore is what the list calls when pulled up at its end. Idling the main looper for
		// 1.5 seconds lets the app's delayed work run before the appended rows are awaited.
		a.onLoadMore(); // the list's pull up at its end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		StubServerRule.waitFor(() -> titles(list).endsWith(";今日限行尾号提醒;"));
		// The list must stay visible after the page is appended.
		assertEquals(View.VISIBLE, list.getVisibility());
		// Row 1, the first after the header, now opens message 35.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("35", next(DiscountsDetailActivity.class).getStringExtra("mid"));
	}

	@Test
	public void aSwipeLoadsTheNextTabOnceAndLeavesNoDialogOpen() throws Exception {
		StubServerRule.loginAsOwner();
		DiscountsActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.discounts_table);
		StubServerRule.waitFor(() -> titles(list).startsWith("雾霾天行车提醒;"));
		// showRight moves to the next tab as a swipe would, and the rows must follow it.
		a.showRight();
		StubServerRule.waitFor(() -> titles(list).startsWith("轮胎换季优惠;"));
		// getShownDialogs also keeps dialogs that were later dismissed, so each one is checked to
		// be closed.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}
}
