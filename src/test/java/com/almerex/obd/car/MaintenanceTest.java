package com.almerex.obd.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.client.activitys.UpdateCarTypeActivity;
import com.almerex.obd.client.activitys.fragment.MaintainArcView;
import com.almerex.obd.client.activitys.fragment.MaintenanceFragment;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private FragmentActivity host;

	/** The maintenance tab shown as the tab bar shows it: the fragment, then the tab's sticky broadcast. */
	private void showTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MaintenanceFragment())
				.commitNow();
		host.sendStickyBroadcast(new Intent("com.almerex.obd.AICHE_YANGXIU_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private Intent reserve() {
		host.findViewById(R.id.titleRight).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void ownerSeesTheServersMaintenanceInfoAndBooksAStore() throws Exception {
		SharedPreferences prefs = StubServerRule.loginAsOwner();
		// what the main screen stores from its /mainteranceInfo request
		prefs.edit().putString("mainteranceInfo", StubServerRule.call("http://app.obd-service.example/V10/mainteranceInfo",
				"carId", "1001", "passport", prefs.getString("passport", "")).toString()).commit();
		showTab();
		assertEquals("爱车养修", text(R.id.titleText));
		assertEquals("更换机油、机油滤清器，检查空气滤清器、刹车片", text(R.id.maintenanceContent));
		assertTrue(((LinearLayout) host.findViewById(R.id.arc)).getChildAt(0) instanceof MaintainArcView);
		assertEquals(StoreListActivity.class.getName(), reserve().getComponent().getClassName());
	}

	@Test
	public void guestSeesDemoDataAndMustLogInToBook() throws Exception {
		showTab();
		assertEquals("更换机油、机油滤清器，检查刹车片", text(R.id.maintenanceContent));
		assertEquals(null, reserve());
		assertEquals("该功能需要登录后使用，是否现在登录？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void ownerWithoutCarTypeIsSentToTheCarTypeForm() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		showTab();
		host.findViewById(R.id.titleRight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("老板，请您完善车辆信息，以便我们给您提供更精准的服务。",
				((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals(UpdateCarTypeActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
