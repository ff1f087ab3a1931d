/*
 * Checks MoreTuBiaoActivity's chart pages against stored trips: the current month's totals and bar
 * charts, the month arrows and picker, guest demo data, the device offer to an owner without one,
 * and a rejected passport. The chart helper waits until the container holds its single child, so
 * every read of a chart's values follows its data arriving. Fuel cost figures use 7.2 per litre.
 */
package com.almerex.obd.trips;

import static com.almerex.obd.trips.TripsTesting.click;
import static com.almerex.obd.trips.TripsTesting.idleFor;
import static com.almerex.obd.trips.TripsTesting.month;
import static com.almerex.obd.trips.TripsTesting.onlyTrips;
import static com.almerex.obd.trips.TripsTesting.text;
import static com.almerex.obd.trips.TripsTesting.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.MoreTuBiaoActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** "行程统计": the five month charts against the stored trips, the month arrows and the picker. */
@RunWith(RobolectricTestRunner.class)
public class TripChartsTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private static BarChart.ChartView chart(MoreTuBiaoActivity a, int id) {
		RelativeLayout box = (RelativeLayout) a.findViewById(id);
		StubServerRule.waitFor(() -> box.getChildCount() == 1);
		return (BarChart.ChartView) box.getChildAt(0);
	}

	@Test
	public void pagesChartTheMonthAndArrowsStepToTheMonthsAround() throws Exception {
		StubServerRule.loginAsOwner();
		int lastMonth = (int) ChronoUnit.DAYS.between(LocalDate.now().withDayOfMonth(1).minusMonths(1), LocalDate.now());
		// Two trips today, 25 km and 2.5 L in all, give 2.5 / 25 × 100 = 10.0 as the average and
		// today's bar; the third trip is on the first of last month.
		onlyTrips(new double[] { 0, 20, 2, 30 }, new double[] { 0, 5, 0.5, 10 }, new double[] { lastMonth, 40, 3, 60 });
		MoreTuBiaoActivity a = Robolectric.setupActivity(MoreTuBiaoActivity.class);
		waitText(a, R.id.junhao_yue, "10.0L/100KM");
		int today = LocalDate.now().getDayOfMonth();
		assertEquals(10.0, chart(a, R.id.junhao).values[0][today - 1], 0.001);
		waitText(a, R.id.total_licheng_yue, "25.0 KM");
		assertEquals("25.0 KM", text(a, R.id.total_licheng_day));
		ViewPager pager = (ViewPager) a.findViewById(R.id.more_data_viewpager);
		for (int page = 2; page <= 4; page++) {
			// page is passed as the view id, so the tabs are looked up by ids 2 to 4, and each
			// click moves the pager to that page.
			click(a, page);
			assertEquals(page, pager.getCurrentItem());
		}
		// 2.5 L × 7.2 = 18.0.
		waitText(a, R.id.totaL_haoyoufei_yue, "18.0元");
		BarChart.ChartView siJi = chart(a, R.id.total_siji);
		// The siJi chart has four series; the fourth holds today's 2.0.
		assertEquals(4, siJi.values.length);
		assertEquals(2.0, siJi.values[3][today - 1], 0.001);
		// pad drops a leading zero, so a title starting with 03 compares equal to one built from
		// getMonthValue 3.
		assertEquals(LocalDate.now().getMonthValue() + "月 四急数据趋势图", pad(siJi.title));
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		int opened = share.getOpenCount();
		click(a, R.id.titleRightbtn);
		assertEquals(opened + 1, share.getOpenCount());

		click(a, R.id.more_data_leftjiantou);
		assertEquals(month(-1), text(a, R.id.more_data_timeset));
		// Last month's only trip falls on day 1, so the first series starts at 1.0, and the cost
		// is 3 L × 7.2 = 21.6.
		StubServerRule.waitFor(() -> chart(a, R.id.total_siji).values[0][0] == 1.0);
		waitText(a, R.id.totaL_haoyoufei_yue, "21.6元");
		click(a, R.id.more_data_regitjiantou);
		assertEquals(month(0), text(a, R.id.more_data_timeset));
		waitText(a, R.id.totaL_haoyoufei_yue, "18.0元");
		// Stepping past the current month is refused with a toast.
		click(a, R.id.more_data_regitjiantou);
		assertEquals("您选择的时间超出了当前月的范围", ShadowToast.getTextOfLatestToast());
	}

	private static String pad(String title) {
		return title.replaceFirst("^0", "");
	}

	@Test
	public void pickerRefusesTheCurrentMonthAndGuestsStepLocally() throws Exception {
		// As a guest the charts show demo data with 10 bars. Confirming the current month in the
		// picker is refused, and the label stays on this month.
		MoreTuBiaoActivity a = Robolectric.setupActivity(MoreTuBiaoActivity.class);
		waitText(a, R.id.junhao_yue, "7.5L/100KM");
		assertEquals(10, chart(a, R.id.junhao).values[0].length);
		click(a, R.id.more_data_timeset);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals("暂时无法查询到今日数据", ShadowToast.getTextOfLatestToast());
		assertEquals(month(0), text(a, R.id.more_data_timeset));

		click(a, R.id.more_data_leftjiantou);
		click(a, R.id.more_data_leftjiantou);
		idleFor(1000);
		assertEquals(month(-2), text(a, R.id.more_data_timeset));
		// the pages not yet built take the month without failing (EventBus logs a failed delivery)
		assertTrue(ShadowLog.getLogsForTag("Event").isEmpty());
		// substring(5) drops the first five characters of the month label, and the leading zero
		// goes to match the title.
		String m = month(-2).substring(5).replaceFirst("^0", "");
		StubServerRule.waitFor(() -> pad(chart(a, R.id.junhao).title).equals(m + "月 百公里油耗趋势图"));
	}

	@Test
	public void anOwnerWithoutObdIsOfferedTheDevice() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		// The second owner has no OBD, so the screen offers a dialog whose OK starts
		// GetObdDeviceActivity.
		MoreTuBiaoActivity a = Robolectric.setupActivity(MoreTuBiaoActivity.class);
		idleFor(400);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(GetObdDeviceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStalePassportShowsTheServersMessage() throws Exception {
		// Overwriting the stored passport after login makes the chart requests fail, and the
		// server's message appears as a toast.
		StubServerRule.loginAsOwner().edit().putString("passport", "old").commit();
		Robolectric.setupActivity(MoreTuBiaoActivity.class);
		StubServerRule.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
