/*
 * Robolectric tests of the points screens, run against StubServerRule's state. They cover the task
 * list of GetJiFenActivity with its once-a-day sign-in, and the screen each task row opens. They
 * also cover the paged history in JiFenXingQingActivity with pull to refresh, and two forms opened
 * from plain intents. owner looks an owner up by carId in state(), so the tests compare the points
 * shown in toasts with the jifen stored on the server.
 */
package com.almerex.obd.offers;

import static com.almerex.obd.offers.OffersTesting.cell;
import static com.almerex.obd.offers.OffersTesting.click;
import static com.almerex.obd.offers.OffersTesting.home;
import static com.almerex.obd.offers.OffersTesting.next;
import static com.almerex.obd.offers.OffersTesting.open;
import static com.almerex.obd.offers.OffersTesting.rows;
import static com.almerex.obd.offers.OffersTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.ActivityDuiJianActivity;
import com.almerex.obd.client.activitys.FrendYaoQingActivity;
import com.almerex.obd.client.activitys.GetJiFenActivity;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.JIfenGuiZeActivity;
import com.almerex.obd.client.activitys.JiFenXingQingActivity;
import com.almerex.obd.client.activitys.MyCarCheckActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** Points: the tasks and the daily sign-in, the paged details with pull to refresh, the rules page. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Returns the first owner with that carId, or null.
	 */
	private static JSONObject owner(String carId) {
		for (Object o : StubServerRule.state().getJSONArray("owners")) {
			if (carId.equals(((JSONObject) o).getString("carId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void signingInAddsPointsOnceADay() throws Exception {
		StubServerRule.loginAsOwner();
		// The points before sign-in are read from the server state, not from the screen.
		int before = owner("1001").getIntValue("jifen");
		// The huoqujifen view on the main screen starts GetJiFenActivity.
		home().findViewById(R.id.huoqujifen).performClick();
		GetJiFenActivity a = open(GetJiFenActivity.class, next(GetJiFenActivity.class));
		ListView tasks = (ListView) a.findViewById(R.id.jifen_listview);
		rows(tasks, 5);
		assertEquals("去完成", cell(tasks, 0, R.id.jifen_row_info));
		click(tasks, 0);
		// The points a sign-in adds are task 0's jifen in state(), and the toast shows the new
		// total. For example, 100 points plus a task worth 5 would read 签到成功，积分+5，共105积分.
		int added = StubServerRule.state().getJSONArray("jifenTasks").getJSONObject(0).getIntValue("jifen");
		toast("签到成功，积分+" + added + "，共" + (before + added) + "积分");
		assertEquals(before + added, owner("1001").getIntValue("jifen"));
		// The row turns to done once the server answers. A second tap is refused, and the points
		// stay the same.
		StubServerRule.waitFor(() -> "已完成".equals(cell(tasks, 0, R.id.jifen_row_info)));
		click(tasks, 0);
		toast("今天已经完成过了");
		assertEquals(before + added, owner("1001").getIntValue("jifen"));
	}

	@Test
	public void taskRowsOpenTheirScreensByDevice() throws Exception {
		StubServerRule.loginAsOwner();
		GetJiFenActivity a = open(GetJiFenActivity.class, new Intent(RuntimeEnvironment.getApplication(), GetJiFenActivity.class));
		ListView tasks = (ListView) a.findViewById(R.id.jifen_listview);
		rows(tasks, 5);
		// Row 1 opens MyCarCheckActivity.
		click(tasks, 1);
		next(MyCarCheckActivity.class);
		// hasOBD 0 is written to the System preferences before the tap, and row 3 then opens
		// GetObdDeviceActivity.
		a.getSharedPreferences("System", 0).edit().putInt("hasOBD", 0).commit();
		click(tasks, 3);
		next(GetObdDeviceActivity.class);
		a.findViewById(R.id.jifenmingxi).performClick();
		next(JiFenXingQingActivity.class);
		a.findViewById(R.id.jifenguize).performClick();
		JIfenGuiZeActivity rules = open(JIfenGuiZeActivity.class, next(JIfenGuiZeActivity.class));
		String url = shadowOf((WebView) rules.findViewById(R.id.jfguize_webview)).getLastLoadedUrl();
		// The rules page URL is opened and read. The \A delimiter makes the Scanner return the
		// whole stream as one token.
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("每日签到"));
		}
	}

	@Test
	public void detailsArePagedByTheLastIdAndTheSpinnerStops() throws Exception {
		StubServerRule.loginAsOwner();
		for (int i = 1; i <= 12; i++) {
			// Twelve log entries for car 1001 are added, with ids 3 to 14 and names 任务1 to 任务12;
			// entry i is worth i points.
			StubServer.list("jifenLog").add(new JSONObject().fluentPut("id", String.valueOf(i + 2))
					.fluentPut("carId", "1001").fluentPut("type", "old").fluentPut("name", "任务" + i)
					.fluentPut("jifen", i).fluentPut("time", "2026-01-" + (10 + i)));
		}
		JiFenXingQingActivity a = open(JiFenXingQingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JiFenXingQingActivity.class));
		ListView list = (ListView) a.findViewById(R.id.jifenmingxi_listview);
		rows(list, 10);
		// The first page holds ten rows and starts with 任务12, the entry with the highest id.
		assertEquals("任务12", cell(list, 0, R.id.jifen_row_name));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.jfmingxSwip);
		swipe.setRefreshing(true);
		// onRefresh is what the pull calls. Afterwards the list holds 14 rows with 任务1 at index
		// 11, and the spinner set just before must stop by itself.
		a.onRefresh();
		rows(list, 14);
		assertEquals("任务1", cell(list, 11, R.id.jifen_row_name));
		StubServerRule.waitFor(() -> !swipe.isRefreshing());
		// Two stops at the end inside the synchronized block must leave only one loading footer,
		// so the second stop starts no second load. The footer goes away once the page arrives.
		synchronized (StubServer.class) { // the next page answers after the user stops at its footer once more
			StubServerRule.stopAtTheEndTwice(a, list);
			assertEquals("the next page loads once", 1, list.getFooterViewsCount());
		}
		StubServerRule.waitFor(() -> list.getFooterViewsCount() == 0);

		// A second user with no log opens the same screen.
		StubServerRule.loginAs("13800000002", "654321");
		JiFenXingQingActivity empty = open(JiFenXingQingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JiFenXingQingActivity.class));
		SwipeRefreshLayout swipe2 = (SwipeRefreshLayout) empty.findViewById(R.id.jfmingxSwip);
		ListView emptyList = (ListView) empty.findViewById(R.id.jifenmingxi_listview);
		StubServerRule.waitFor(() -> emptyList.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// An idle scroll on the empty list must not throw.
		empty.onScrollStateChanged(emptyList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // a drag on the empty list
		swipe2.setRefreshing(true);
		empty.onRefresh();
		// On an empty list, the refresh stops the spinner at once; this is checked without any
		// wait.
		assertFalse(swipe2.isRefreshing());
	}

	@Test
	public void thePrizeAndInviteFormsOpenFromTheirIntentsAndGoBack() {
		// Both forms open from a bare intent, show their title and finish on the left title
		// button.
		ActivityDuiJianActivity prize = open(ActivityDuiJianActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityDuiJianActivity.class));
		assertEquals("奖品兑换", OffersTesting.text(prize, R.id.titleText));
		prize.findViewById(R.id.titleftbtn).performClick();
		assertTrue(prize.isFinishing());
		FrendYaoQingActivity invite = open(FrendYaoQingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FrendYaoQingActivity.class));
		assertEquals("好友邀请", OffersTesting.text(invite, R.id.titleText));
		invite.findViewById(R.id.titleftbtn).performClick();
		assertTrue(invite.isFinishing());
	}
}
