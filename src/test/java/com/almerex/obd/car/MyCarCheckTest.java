package com.almerex.obd.car;

import static com.almerex.obd.car.ExaminationTest.scan;
import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.MyCarCheckActivity;
import com.almerex.obd.client.domain.CheckResult;
import com.almerex.obd.client.utils.Errcodes;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCarCheckTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private MyCarCheckActivity a;

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	private int count(int row) {
		return ((CheckResult) list(R.id.checkResult_ll).getAdapter().getItem(row)).getErrorCount();
	}

	private void checkDone() throws Exception {
		scan(() -> list(R.id.checkResult_ll).getVisibility() == View.VISIBLE);
	}

	@Test
	public void checkGroupsTheServersFaultsAndOpensTheErrorDialog() throws Exception {
		StubServerRule.loginAsOwner();
		a = Robolectric.buildActivity(MyCarCheckActivity.class).setup().get();
		checkDone();
		assertEquals(Errcodes.Codes().size(), list(R.id.carCheckItem_ll).getAdapter().getCount());
		assertEquals("100%", ((TextView) a.findViewById(R.id.seekBarPercent)).getText().toString());
		assertEquals(2, count(0));
		assertEquals(1, count(1));
		assertEquals(0, count(2));
		assertEquals(1, count(3));
		waitFor(() -> "体检！加积分啦~~10".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(130, StubServerRule.state().getJSONArray("owners").getJSONObject(0).getIntValue("jifen"));

		ListView results = list(R.id.checkResult_ll);
		results.performItemClick(null, 2, 2);
		assertNull(ShadowDialog.getLatestDialog());
		results.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("动力总成系统2个错误代码!",
				((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals("请及时联系客服咨询车况\n4008002001",
				((TextView) d.findViewById(R.id.dialog_service_message)).getText().toString());
	}

	@Test
	public void refreshIsRefusedWhileListingAndRestartsCleanAfter() throws Exception {
		StubServerRule.loginAsOwner();
		a = Robolectric.buildActivity(MyCarCheckActivity.class).setup().get();
		waitFor(() -> list(R.id.carCheckItem_ll).getAdapter().getCount() > 0, 5000);
		a.findViewById(R.id.titleRightbtn).performClick();
		assertEquals("体检中，请勿刷新", ShadowToast.getTextOfLatestToast());
		checkDone();
		a.findViewById(R.id.titleRightbtn).performClick();
		assertEquals(View.VISIBLE, list(R.id.carCheckItem_ll).getVisibility());
		assertEquals(View.GONE, list(R.id.checkResult_ll).getVisibility());
		checkDone();
		assertEquals(Errcodes.Codes().size(), list(R.id.carCheckItem_ll).getAdapter().getCount());
		assertEquals(4, list(R.id.checkResult_ll).getAdapter().getCount());
		assertEquals(2, count(0));
	}

	@Test
	public void guestGetsTheDemoDialogLeadingToTheObdOffer() throws Exception {
		a = Robolectric.buildActivity(MyCarCheckActivity.class).setup().get();
		checkDone();
		assertEquals(0, count(0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("老板，这是演示数据，如您想获取真实车辆数据信息，请联系示例客服领取OBD设备吧！",
				((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals(GetObdDeviceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
