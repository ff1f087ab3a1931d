/*
 * Robolectric tests for the traffic violation query. open commits the car's licence, engine and
 * frame numbers into the preferences that loginAsOwner returns, then builds the screen and waits
 * for the city to resolve. query taps the query button and waits for one of two outcomes, a
 * started activity or a toast. It returns the ViolationQueryActivity list built from the started
 * intent, or null when validation refused. The tests check prefilled fields and the cached city
 * list, the province-then-city picker feeding results back up, engine number validation, and the
 * persistence of typed values.
 */
package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.CityActivity;
import com.almerex.obd.client.activitys.ProvinceActivity;
import com.almerex.obd.client.activitys.ViolationActivity;
import com.almerex.obd.client.activitys.ViolationQueryActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViolationTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * open assigns this, and query and the tests read views from it, so open must run first.
	 */
	private ViolationActivity a;

	/**
	 * The Activity overload below reads a label from a whole screen; the static View overload
	 * further down reads one from a list row.
	 */
	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void open() throws Exception {
		// The values are committed before the activity is built, so its form starts out filled
		// with them.
		StubServerRule.loginAsOwner().edit().putString("licenseNum", "京A12345")
				.putString("engineNum", "EA211A123456").putString("classNo", "LFV2A21K5F3123456").commit();
		a = Robolectric.buildActivity(ViolationActivity.class).setup().get();
		// Waiting for the city label ensures the city lookup has finished before any test reads
		// the form or queries.
		waitFor(() -> "北京".equals(text(a, R.id.city)));
	}

	/** Taps "查询" and opens the list the query started, or returns null when none was started. */
	private ListView query() throws Exception {
		// The toast is cleared so that a toast left from an earlier query can't end the wait
		// early.
		ShadowToast.reset();
		a.findViewById(R.id.demand).performClick();
		// The check uses peek so the intent stays queued for getNextStartedActivity on the next
		// line, which consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// A null result means no activity started, which in these tests happens when validation
		// shows a toast instead.
		return next == null ? null : (ListView) Robolectric.buildActivity(ViolationQueryActivity.class, next)
				.setup().get().findViewById(R.id.wei_zhang_list);
	}

	@Test
	public void prefilledFormListsTheCarsViolationsInTheCachedCity() throws Exception {
		open();
		assertEquals("京A12345", text(a, R.id.licence));
		assertEquals("EA211A123456", text(a, R.id.engineNo));
		// The city list is cached in the "city" preferences under mapCitys, and it includes the
		// GD_GZ entry.
		String cached = RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE)
				.getString("mapCitys", "");
		assertEquals(true, cached.contains("GD_GZ"));
		ListView list = query();
		assertEquals(2, list.getAdapter().getCount());
		// ListView creates no child rows until it is measured and laid out. The 480 by 800 size
		// gives room for both rows, so getChildAt(0) works.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("北京市朝阳区建国路", text(list.getChildAt(0), R.id.violationArea));
		assertEquals("扣分：3  罚款：200元  未处理", text(list.getChildAt(0), R.id.violationPenalty));
	}

	/**
	 * Reads a label from a single list row rather than from a whole screen.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedCityIsQueriedAndTheServerChecksItsNumbers() throws Exception {
		open();
		// The province intent is kept because its result must later be delivered back to this
		// screen.
		a.findViewById(R.id.cityText).performClick();
		Intent toProvince = shadowOf(a).getNextStartedActivity();
		ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class, toProvince).setup().get();
		final ListView provinces = (ListView) p.findViewById(R.id.cityListView);
		// The provinces load asynchronously, so the test waits for both entries before picking
		// index 1.
		waitFor(() -> provinces.getAdapter().getCount() == 2);
		provinces.performItemClick(null, 1, 1);
		Intent toCity = shadowOf(p).getNextStartedActivity();
		CityActivity c = Robolectric.buildActivity(CityActivity.class, toCity).setup().get();
		((ListView) c.findViewById(R.id.cityListView)).performItemClick(null, 0, 0);
		// Results are delivered from the inside out: first the city's result to the province
		// screen, then the province's result to the violation screen, as the back stack would.
		shadowOf(p).receiveResult(toCity, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		shadowOf(a).receiveResult(toProvince, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("广州", text(a, R.id.city));
		// Choosing this city changes the frame number field's hint to ask for the full number.
		assertEquals("请输入完整车架号", ((EditText) a.findViewById(R.id.vin)).getHint().toString());

		((EditText) a.findViewById(R.id.engineNo)).setText("123");
		// An engine number of "123" is refused on the device side, so no query starts and query
		// returns null.
		assertEquals(null, query());
		assertEquals("发动机号不正确", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.engineNo)).setText("A123456");
		((EditText) a.findViewById(R.id.vin)).setText("123456");
		// With the corrected numbers the server accepts the query and returns one violation.
		assertEquals(1, query().getAdapter().getCount());
		// A fresh screen shows the last typed values, so a successful query stores them.
		ViolationActivity again = Robolectric.buildActivity(ViolationActivity.class).setup().get();
		assertEquals("A123456", text(again, R.id.engineNo));
		assertEquals("123456", text(again, R.id.vin));
	}
}
