/*
 * Checks the car information screen opened from the fourth main tab: its rows come from the
 * server's owner record, its request is never sent over plain http, and an error answer appears as
 * the server's message in a dialog. row() flattens one adapter row into "left=right", so a whole
 * row can be compared as a single string.
 */
package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.CarStatusActivity;
import com.almerex.obd.client.activitys.ViolationActivity;
import com.almerex.obd.client.activitys.tabview.BottomTabView;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CarStatusTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Rows are maps; a missing key shows up as "null" in the joined string.
	 */
	private static String row(ListView list, int i) {
		Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
		return m.get("title_left") + "=" + m.get("title_right");
	}

	@Test
	public void listsTheCarFromTheServer() throws Exception {
		StubServerRule.loginAsOwner();
		// obdNum is changed in the server state before the screen opens, so seeing the new value
		// in row 7 proves the list came from this request.
		StubServerRule.state().getJSONArray("owners").getJSONObject(0).put("obdNum", "OBD-NEW-7");
		BottomTabActivity main = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		((BottomTabView) main.findViewById(R.id.mBottomTabView)).getViewPager().setCurrentItem(3);
		main.findViewById(R.id.myCarGuanLi).performClick();
		CarStatusActivity a = Robolectric.buildActivity(CarStatusActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.carstatus_table);
		waitFor(() -> "OBD编号=OBD-NEW-7".equals(row(list, 7)));
		// StubServer.plain records what arrived over plain http; the car info request must not be
		// among it.
		assertFalse("passport sent over plain http", StubServer.plain.contains("carInfo"));
		assertEquals("姓名=张先生", row(list, 0));
		assertEquals("车辆品牌=大众", row(list, 2));
		assertEquals("车牌号码=京A12345", row(list, 6));
		// The violation page must show the same plate as row 6.
		assertEquals("京A12345", ((TextView) Robolectric.setupActivity(ViolationActivity.class).findViewById(R.id.licence))
				.getText().toString());
	}

	@Test
	public void showsTheServerMessageOnError() throws Exception {
		// An expired passport makes the server answer with an error.
		StubServerRule.loginAsOwner().edit().putString("passport", "expired").commit();
		Robolectric.buildActivity(CarStatusActivity.class).setup();
		// ProgressDialog extends AlertDialog, so the wait skips the loading dialog until the
		// message dialog appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已失效，请重新登录",
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
	}
}
