/*
 * Robolectric tests of the trip list, trip detail and fuel statistics screens. Each test logs in
 * as the owner against the stub server and starts an activity, then waits, because the screens
 * load asynchronously. Where the numbers matter it first seeds car 1001's trips with onlyTrips.
 * Dates go through the real DatePickerDialog by pick, and search must follow to reload. Expected
 * texts are worked from the seeded km, fuel and minutes and the fixed 5 idle minutes of each trip.
 */
package com.almerex.obd.trips;

import static com.almerex.obd.trips.TripsTesting.day;
import static com.almerex.obd.trips.TripsTesting.onlyTrips;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.FuelActivity;
import com.almerex.obd.client.activitys.StrokeActivity;
import com.almerex.obd.client.activitys.StrokeDetailActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The trip list and one trip's detail for a date range, and the statistics of a range. */
@RunWith(RobolectricTestRunner.class)
public class TripListTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Builds row i through the adapter with no view to reuse, then reads the TextView with the
	 * given id.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static String alert() {
		// Once any alert has been shown, this returns at once with the latest one, which may still
		// be an older alert.
		StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens a date picker and sets it to today plus days. */
	private static void pick(Runnable open, int days) {
		open.run();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day(days, "yyyy-M-d").split("-");
		// DatePicker months count from 0, so a month text of 3 becomes 2.
		d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted, so the date is set before the caller searches.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheRangesTripsAndARowOpensItsDetail() throws Exception {
		StubServerRule.loginAsOwner();
		onlyTrips(new double[] { 1, 30, 2.4, 40 }, new double[] { 3, 12, 1.2, 20 }, new double[] { 9, 50, 4, 60 });
		StrokeActivity a = Robolectric.setupActivity(StrokeActivity.class);
		ListView list = (ListView) a.findViewById(R.id.stroke_table);
		// The default range takes in the trips 1 and 3 days ago but not the one 9 days ago.
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
		// Rows run oldest first: row 0 is K1, which starts 00:10 and lasts 20 minutes.
		assertEquals(day(-3, "yyyy-MM-dd") + " 00:10-00:30", row(list, 0, R.id.stroke_riqi));
		assertEquals("30.0km", row(list, 1, R.id.stroke_lc));
		// Row 1 is K0: 30 km in 40 minutes gives 45 km/h, and 2.4 L over 30 km gives 8.0 L/100km.
		assertEquals("45.0km/h", row(list, 1, R.id.stroke_avsd));
		assertEquals("8.0L/100km", row(list, 1, R.id.stroke_avyh));

		pick(() -> a.sdateAction(list), -9);
		// pick only changes the start date; search reloads and brings in K2.
		a.search(list);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 3);

		// Position 2 is now the newest trip, K0, whose row key reaches the detail screen as tid.
		list.performItemClick(list, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("K0", open.getStringExtra("tid"));
		StrokeDetailActivity d = Robolectric.buildActivity(StrokeDetailActivity.class, open).setup().get();
		ListView rows = (ListView) d.findViewById(R.id.stroke_detail_table);
		StubServerRule.waitFor(() -> "30.0km".equals(row(rows, 5, R.id.table_title_right)));
		assertEquals("40分钟", row(rows, 2, R.id.table_title_right));
		assertEquals("35分钟", row(rows, 4, R.id.table_title_right));
		// The detail leaves out idle time: 30 km in 40 - 5 = 35 minutes gives 51.43 km/h.
		assertEquals("51.43km/h", row(rows, 9, R.id.table_title_right));
	}

	@Test
	public void rangeChecksAndRefusalsShowTheirMessages() throws Exception {
		StubServerRule.loginAsOwner();
		StrokeActivity a = Robolectric.setupActivity(StrokeActivity.class);
		View v = a.findViewById(R.id.stroke_table);
		// An end eight days back falls before the default start.
		pick(() -> a.edateAction(v), -8);
		a.search(v);
		assertEquals("结束日期不能小于开始日期", alert());
		pick(() -> a.sdateAction(v), 1);
		pick(() -> a.edateAction(v), 2);
		a.search(v);
		assertEquals("您所选日期内暂无数据，请重新选择", alert());

		Intent unknown = new Intent().putExtra("tid", "T1002-01");
		Robolectric.buildActivity(StrokeDetailActivity.class, unknown).setup();
		// alert() returns the earlier message at once, so waitFor polls until the not-found
		// message is the latest.
		StubServerRule.waitFor(() -> "行程不存在".equals(alert()));
	}

	@Test
	public void fuelSumsTheRangeOrShowsItEmpty() throws Exception {
		StubServerRule.loginAsOwner();
		onlyTrips(new double[] { 0, 30, 2.4, 40 }, new double[] { 6, 10, 0.6, 20 }, new double[] { 7, 50, 4, 60 });
		FuelActivity a = Robolectric.setupActivity(FuelActivity.class);
		ListView list = (ListView) a.findViewById(R.id.fuel_table);
		// The default fuel range sums K0 and K1 only: 30 + 10 = 40 km and 2.4 + 0.6 = 3.0 L, which
		// gives 7.5 L/100km.
		StubServerRule.waitFor(() -> "40.0km".equals(row(list, 0, R.id.table_title_text)));
		assertEquals("3.0L", row(list, 1, R.id.table_title_text));
		assertEquals("7.5L/100km", row(list, 2, R.id.table_title_text));
		assertEquals("60分钟", row(list, 3, R.id.table_title_text));
		// Here the whole 60 minutes count, idle included: 40 km in 60 minutes gives 40 km/h.
		assertEquals("40.0km/h", row(list, 4, R.id.table_title_text));
		pick(() -> a.edateAction(list), -8);
		a.search(list);
		assertEquals("结束日期不能小于开始日期", alert());
		pick(() -> a.edateAction(list), 0);

		// Clears the trips of every car, so any range now has none.
		StubServerRule.state().getJSONArray("tripLog").clear();
		a.search(list);
		StubServerRule.waitFor(() -> a.findViewById(R.id.fuel_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}
}
