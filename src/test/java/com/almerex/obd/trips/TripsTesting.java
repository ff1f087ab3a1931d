/*
 * Helpers shared by the trip tests. onlyTrips rewrites the stub server's trip log for car 1001,
 * and trip reads one entry back by its row key. The other helpers read text views, click, advance
 * the main looper, or format dates relative to today. Every seeded trip gets the row key K plus
 * its index, a 00:10 start, 5 idle minutes, top speed 90 and 1 of each event, so only the four
 * given numbers differ.
 */
package com.almerex.obd.trips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.testing.StubServerRule;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Helpers of the trips tests: the stored trips of the first owner (car 1001) and the views shown. */
final class TripsTesting {
	private TripsTesting() {
	}

	/** Replaces car 1001's stored trips by these: {daysAgo, km, fuel, minutes} each, all events 1. */
	static void onlyTrips(double[]... trips) {
		JSONArray log = StubServerRule.state().getJSONArray("tripLog");
		// Only car 1001's entries are dropped; other cars' trips stay.
		log.removeIf(t -> "1001".equals(((JSONObject) t).getString("carId")));
		for (int i = 0; i < trips.length; i++) {
			JSONObject t = new JSONObject();
			t.put("rowKey", "K" + i);
			t.put("carId", "1001");
			// Days and minutes are stored whole, so 2.5 days becomes 2.
			t.put("daysAgo", (int) trips[i][0]);
			t.put("start", "00:10");
			t.put("km", trips[i][1]);
			t.put("fuel", trips[i][2]);
			t.put("minutes", (int) trips[i][3]);
			t.put("idle", 5);
			t.put("topSpeed", 90);
			for (String k : new String[] { "jiJiaSu", "jiJianSu", "jiZhuanWan", "jiShaChe" }) {
				t.put(k, 1);
			}
			log.add(t);
		}
	}

	static JSONObject trip(int i) {
		// get() throws NoSuchElementException when no entry matches, for example after the log is
		// cleared.
		return StubServerRule.state().getJSONArray("tripLog").stream().map(t -> (JSONObject) t)
				.filter(t -> ("K" + i).equals(t.getString("rowKey"))).findFirst().get();
	}

	static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	static void waitText(Activity a, int id, String expected) {
		StubServerRule.waitFor(() -> expected.equals(text(a, id)));
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs what the click posted, so the screen has reacted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run by ms (delayed dialogs and tips). */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Today plus days, in the given form. */
	static String day(int days, String form) {
		Calendar c = Calendar.getInstance();
		// Calendar carries over months and years, so -3 on the 2nd gives a day of the previous
		// month.
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(form).format(c.getTime());
	}

	static String month(int months) {
		Calendar c = Calendar.getInstance();
		// Starting from the first makes the result depend only on the month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}
}
