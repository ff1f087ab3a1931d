package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.AlertSetupActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertSetupTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private static JSONObject alerts() {
		return StubServerRule.state().getJSONArray("carHealth").getJSONObject(0).getJSONObject("alerts");
	}

	@Test
	public void switchingOffAsksThenSavesOnTheServer() throws Exception {
		StubServerRule.loginAsOwner();
		AlertSetupActivity a = Robolectric.buildActivity(AlertSetupActivity.class).setup().get();
		Switch maintenance = (Switch) a.findViewById(R.id.switch1);
		maintenance.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关闭提醒", shadowOf(d).getTitle().toString());
		assertEquals("关闭后将不再通知您到期保养信息，您确定要关闭提醒吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> alerts().getIntValue("maintenance") == 0);
		assertEquals(1, alerts().getIntValue("fault"));
		maintenance.performClick();
		waitFor(() -> alerts().getIntValue("maintenance") == 1);
	}

	@Test
	public void cancellingKeepsTheReminderOn() throws Exception {
		StubServerRule.loginAsOwner();
		AlertSetupActivity a = Robolectric.buildActivity(AlertSetupActivity.class).setup().get();
		Switch obd = (Switch) a.findViewById(R.id.switch4);
		obd.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关闭后将不再通知您OBD服务到期提醒，您确定要关闭提醒吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(obd.isChecked());
		assertEquals(1, alerts().getIntValue("obdservice"));
	}
}
