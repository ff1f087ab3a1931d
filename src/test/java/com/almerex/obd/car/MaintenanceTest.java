/*
 * Checks the maintenance tab of the main screen for an owner, a guest, and an owner whose car type
 * is missing. openTab builds the main screen, switches its pager to the tab and keeps the view of
 * the MaintenanceFragment. reserve() presses the tab's title button and returns whatever activity
 * that click started. The owner case changes the stub server's car health record before opening,
 * so the text that appears proves it came from the server.
 */
package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.client.activitys.UpdateCarTypeActivity;
import com.almerex.obd.client.activitys.fragment.MaintainArcView;
import com.almerex.obd.client.activitys.fragment.MaintenanceFragment;
import com.almerex.obd.client.activitys.tabview.BottomTabView;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "养修" tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private BottomTabActivity main;
	private View tab;

	/**
	 * For an owner it waits until the main screen has stored mainteranceInfo in the "System"
	 * preferences, so the tab renders server data; the guest and no-car-type cases skip this wait.
	 */
	private void openTab(boolean owner) {
		main = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		if (owner) {
			waitFor(() -> main.getSharedPreferences("System", 0).getString("mainteranceInfo", null) != null);
		}
		((BottomTabView) main.findViewById(R.id.mBottomTabView)).getViewPager().setCurrentItem(1);
		// Idling lets the pager create the fragment and its view before the view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// If no MaintenanceFragment is found, tab keeps its old value (null on the first call),
		// and text() then fails.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MaintenanceFragment) {
				tab = f.getView();
			}
		}
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started nothing, as happens for a guest.
	 */
	private Intent reserve() {
		tab.findViewById(R.id.titleRight).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void ownerSeesTheServersMaintenanceInfoAndBooksAStore() throws Exception {
		StubServerRule.loginAsOwner();
		JSONObject h = StubServerRule.state().getJSONArray("carHealth").getJSONObject(0);
		// Set before the tab opens, so the content must show this server value.
		h.put("maintainItems", "更换火花塞");
		openTab(true);
		assertEquals("爱车养修", text(R.id.titleText));
		assertEquals("更换火花塞", text(R.id.maintenanceContent));
		// The arc container's first child must be the drawn MaintainArcView.
		assertTrue(((LinearLayout) tab.findViewById(R.id.arc)).getChildAt(0) instanceof MaintainArcView);
		assertEquals(StoreListActivity.class.getName(), reserve().getComponent().getClassName());
	}

	@Test
	public void guestSeesDemoDataAndMustLogInToBook() throws Exception {
		openTab(false);
		assertEquals("更换机油、机油滤清器，检查刹车片", text(R.id.maintenanceContent));
		// A guest starts no activity and gets a login prompt instead.
		assertNull(reserve());
		assertEquals("该功能需要登录后使用，是否现在登录？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void ownerWithoutCarTypeIsSentToTheCarTypeForm() throws Exception {
		// This account has no car type, so the title button shows the prompt dialog instead of
		// opening the store list.
		StubServerRule.loginAs("13800000002", "654321");
		openTab(false);
		tab.findViewById(R.id.titleRight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("老板，请您完善车辆信息，以便我们给您提供更精准的服务。",
				((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		// Confirming the dialog opens the car type form.
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals(UpdateCarTypeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
