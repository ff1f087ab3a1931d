/*
 * Checks the day, week and month pages of MyStrokeActivity1 against trips stored in StubServer.
 * Each test logs in, replaces the owner's trips with onlyTrips, opens the screen and waits for one
 * figure before comparing the rest. It then steps with the arrows and expects a toast when a step
 * would pass today. The figures are sums and ratios of the stored trips, with fuel cost at 7.2 per
 * litre as the day page's comment shows.
 */
package com.almerex.obd.trips;

import static com.almerex.obd.trips.TripsTesting.click;
import static com.almerex.obd.trips.TripsTesting.day;
import static com.almerex.obd.trips.TripsTesting.idleFor;
import static com.almerex.obd.trips.TripsTesting.onlyTrips;
import static com.almerex.obd.trips.TripsTesting.text;
import static com.almerex.obd.trips.TripsTesting.trip;
import static com.almerex.obd.trips.TripsTesting.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.MoreTuBiaoActivity;
import com.almerex.obd.client.activitys.MyCarCheckActivity;
import com.almerex.obd.client.activitys.MyStrokeActivity1;
import com.almerex.obd.client.domain.BarChart;
import com.almerex.obd.testing.StubServerRule;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** "我的行程": the day, week and month pages against the stored trips. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/** The next screen the activity started, skipping the ones its page requests open meanwhile. */
	private static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Recursion skips every BottomTabActivity intent; if nothing else was started,
		// getNextStartedActivity returns null and getComponent throws.
		return i.getComponent().getClassName().endsWith("BottomTabActivity") ? started(a) : i;
	}

	@Test
	public void dayPageShowsTheDayAskedAndItsArrowsStepOneDay() throws Exception {
		StubServerRule.loginAsOwner();
		onlyTrips(new double[] { 0, 20.5, 1.6, 30 }, new double[] { 1, 10, 0.8, 20 }, new double[] { 1, 4, 0.4, 10 });
		BottomTabActivity home = Robolectric.buildActivity(BottomTabActivity.class,
				new Intent().putExtra("choseFramIndex", 2)).setup().get();
		StubServerRule.waitFor(() -> home.findViewById(R.id.journey2) != null);
		assertEquals("自助查询", text(home, R.id.titleText));
		home.findViewById(R.id.examination1).performClick();
		assertEquals(MyCarCheckActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.journey2).performClick();
		MyStrokeActivity1 a = Robolectric.buildActivity(MyStrokeActivity1.class, started(home)).setup().get();
		waitText(a, R.id.date_todaylichengshu, "20.5");
		assertEquals("1.6", text(a, R.id.data_youhao));
		assertEquals("12", text(a, R.id.data_youfei)); // 1.6 L at 7.2 yuan
		// 1.6 / 20.5 × 100 = 7.8.
		assertEquals("7.8", text(a, R.id.data_haoyou)); // litres per 100 km
		assertEquals("30", text(a, R.id.data_time));
		assertEquals("41", text(a, R.id.data_cheshu));
		assertEquals("1", text(a, R.id.data_jishache));

		click(a, R.id.fragment_date_leftjiantou);
		// Yesterday's page sums the two trips stored one day back: 10 + 4 = 14.0.
		waitText(a, R.id.date_todaylichengshu, "14.0");
		assertEquals(day(-1, "yyyy-MM-dd"), text(a, R.id.fragment_timeset));
		assertEquals("2", text(a, R.id.data_jijiasu));

		// Changing today's stored trip before stepping forward shows the page loads the day from
		// the server again.
		trip(0).put("km", 33.3);
		click(a, R.id.fragment_date_regitjiantou);
		waitText(a, R.id.date_todaylichengshu, "33.3");
		// A further step would pass today, so the page refuses it with a toast and loads nothing.
		click(a, R.id.fragment_date_regitjiantou);
		assertEquals("您选择的时间超出了当前日的范围", ShadowToast.getTextOfLatestToast());

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Counting opens before and after the tap checks the share panel opened exactly once.
		int opened = share.getOpenCount();
		assertEquals("分享", text(a, R.id.titleRightbtn));
		click(a, R.id.titleRightbtn);
		assertEquals(opened + 1, share.getOpenCount());
		assertTrue(share.getShareContent().startsWith("张先生的行车数据"));
	}

	@Test
	public void weekPageSumsMondayToSunday() throws Exception {
		StubServerRule.loginAsOwner();
		onlyTrips(new double[] { 0, 20, 1.5, 30 }, new double[] { 7, 11, 1, 20 }, new double[] { 8, 5, 0.5, 10 });
		// The screen opens on the day page, and text2 switches to the week.
		MyStrokeActivity1 a = Robolectric.setupActivity(MyStrokeActivity1.class);
		click(a, R.id.text2);
		waitText(a, R.id.week_licheng, "20.0");
		// Today's 1.5 L over 20 km is 7.5 L per 100 km.
		assertEquals("7.5", text(a, R.id.week_haoyou));
		assertEquals("30", text(a, R.id.week_time));
		assertTrue(text(a, R.id.fragment_week_timeset).contains(day(0, "yyyy")));

		click(a, R.id.fragment_week_leftjiantou);
		// a week ago and eight days ago: the second lies in the same week unless a week ago was Monday
		waitText(a, R.id.week_licheng, LocalDate.now().minusDays(7).getDayOfWeek().getValue() == 1 ? "11.0" : "16.0");
		click(a, R.id.fragment_week_regitjiantou);
		waitText(a, R.id.week_licheng, "20.0");
		// Stepping past the current week is refused with a toast.
		click(a, R.id.fragment_week_regitjiantou);
		assertEquals("您选择的时间超出了当前周的范围", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monthPageShowsTheMonthAndItsDailyBars() throws Exception {
		StubServerRule.loginAsOwner();
		int today = LocalDate.now().getDayOfMonth();
		// Days back to the first of last month, so that trip lands on day 1 of the previous month.
		// On a March 10 in a non-leap year it is 28 + 9 = 37.
		int lastMonth = (int) ChronoUnit.DAYS.between(LocalDate.now().withDayOfMonth(1).minusMonths(1), LocalDate.now());
		onlyTrips(new double[] { 0, 12.5, 1, 30 }, new double[] { 0, 20, 2, 30 }, new double[] { lastMonth, 7, 0.5, 10 });
		MyStrokeActivity1 a = Robolectric.setupActivity(MyStrokeActivity1.class);
		click(a, R.id.text3);
		// Today's trips give 12.5 + 20 = 32.5. The month figures round: 32 km, 30 + 30 = 60, and 3
		// L × 7.2 = 21.6 shown as 22.
		waitText(a, R.id.mouth_todaylichengshu, "32.5");
		assertEquals("32", text(a, R.id.mouth_licheng));
		assertEquals("60", text(a, R.id.mouth_junshu));
		assertEquals("22", text(a, R.id.mouth_youfei));
		RelativeLayout chart = (RelativeLayout) a.findViewById(R.id.mouth_tubiao);
		StubServerRule.waitFor(() -> chart.getChildCount() == 1);
		// values[0] has one bar per day of the month, so today's bar sits at index today - 1.
		double[] bars = ((BarChart.ChartView) chart.getChildAt(0)).values[0];
		assertEquals(LocalDate.now().lengthOfMonth(), bars.length);
		assertEquals(32.5, bars[today - 1], 0.001);

		click(a, R.id.fragment_mouth_leftjiantou);
		// Last month's only trip gives 7.0 as the total and as the bar of day 1.
		waitText(a, R.id.mouth_todaylichengshu, "7.0");
		StubServerRule.waitFor(() -> ((BarChart.ChartView) chart.getChildAt(0)).values[0][0] == 7.0);

		click(a, R.id.tubiao);
		assertEquals(MoreTuBiaoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guestSeesTheDemoDataAndAnOwnerWithoutObdTheTip() throws Exception {
		// Without a login the page shows fixed demo figures and an empty share label.
		MyStrokeActivity1 guest = Robolectric.setupActivity(MyStrokeActivity1.class);
		idleFor(1000);
		assertEquals("36.85", text(guest, R.id.date_todaylichengshu));
		assertEquals("2", text(guest, R.id.data_jijiansu));
		assertEquals("", text(guest, R.id.titleRightbtn));

		StubServerRule.loginAs("13800000002", "654321");
		// An owner whose login reported no OBD gets a tip dialog over the demo data.
		MyStrokeActivity1 owner = Robolectric.setupActivity(MyStrokeActivity1.class);
		idleFor(400);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("老板，这是演示数据，如您想获取真实车辆数据信息，请联系小安客服领取OBD设备吧！",
				((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
	}
}
