/*
 * Exercises the OBD screens against StubServer. It binds a device number on the my-device screen
 * and then replaces it, walks the request form through its field checks to the points reward, and
 * follows the request screen's call, article and bind links. Each submit is judged by the toast it
 * leads to, awaited with StubServerRule.waitFor. Effects on the server are read back from
 * StubServer's lists.
 */
package com.almerex.obd.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.MyObdDeviceActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The OBD device: its state, binding and changing the number, requesting one, the call and the article. */
@RunWith(RobolectricTestRunner.class)
public class ObdDeviceTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for that exact toast; if the previous toast already had the same text, the wait passes
	 * at once.
	 */
	private static void submitExpecting(android.app.Activity a, int button, String toast) {
		a.findViewById(button).performClick();
		StubServerRule.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fails unless the newest dialog is showing, then presses its OK, as for the confirmation
	 * raised before replacing a bound number or calling.
	 */
	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void bindThenChangeTheNumber() throws Exception {
		// The second seeded owner starts unbound, and three submits walk through the bind
		// outcomes: an empty number, a number another car holds, then a free one.
		SharedPreferences prefs = StubServerRule.loginAs("13800000002", "654321");
		MyObdDeviceActivity a = Robolectric.buildActivity(MyObdDeviceActivity.class).setup().visible().get();
		StubServerRule.waitFor(() -> text(a, R.id.mydevice_status).equals("未绑定OBD设备"));
		submitExpecting(a, R.id.myobd_submit, "请填写OBD设备编号");
		EditText num = (EditText) a.findViewById(R.id.myobd_num);
		num.setText("OBD2015001");
		submitExpecting(a, R.id.myobd_submit, "该OBD设备已被其他车辆绑定");
		num.setText("OBD2015003");
		submitExpecting(a, R.id.myobd_submit, "OBD设备绑定成功");
		assertEquals("已激活", text(a, R.id.mydevice_status));
		// Binding also updates the hasOBD preference that loginAs wrote from the login answer.
		assertEquals(1, prefs.getInt("hasOBD", 0));

		// With a device bound, a new number needs confirmation. After OK the status goes back to
		// not activated, and the server's record for car 1002 holds the new number.
		num.setText("OBD2015002");
		a.findViewById(R.id.myobd_submit).performClick();
		confirm();
		StubServerRule.waitFor(() -> text(a, R.id.mydevice_status).equals("未激活"));
		assertEquals("OBD2015002", StubServer.find("owners", "carId", "1002").getString("obdNum"));
	}

	@Test
	public void requestADeviceEarnsPoints() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		GetObdDeviceActivity g = Robolectric.buildActivity(GetObdDeviceActivity.class).setup().visible().get();
		// Each submit fills one more field, so the toasts prove the check order: name, phone, car
		// brand, address, and only then the phone's format, which the 7-digit number fails.
		submitExpecting(g, R.id.getobd_submit, "请填写收件人姓名");
		((EditText) g.findViewById(R.id.getobd_name)).setText("李女士");
		submitExpecting(g, R.id.getobd_submit, "请填写联系电话");
		((EditText) g.findViewById(R.id.getobd_phone)).setText("1380000");
		submitExpecting(g, R.id.getobd_submit, "请填写车辆品牌");
		((EditText) g.findViewById(R.id.getobd_cartype)).setText("丰田");
		submitExpecting(g, R.id.getobd_submit, "请填写详细地址");
		((EditText) g.findViewById(R.id.getobd_address)).setText("上海市长宁路1号");
		submitExpecting(g, R.id.getobd_submit, "联系电话格式不正确");
		((EditText) g.findViewById(R.id.getobd_phone)).setText("13800000002");
		submitExpecting(g, R.id.getobd_submit, "领取OBD！加积分啦~~50");
		// The accepted request is the first entry of obdRequests and adds 50 to the owner's jifen.
		JSONObject request = StubServer.list("obdRequests").getJSONObject(0);
		assertEquals("上海市长宁路1号", request.getString("address"));
		assertEquals(50, StubServer.find("owners", "carId", "1002").getIntValue("jifen"));
	}

	@Test
	public void callArticleAndBindLinks() throws Exception {
		// No login is needed here. The call confirms before it dials, the article link opens a
		// page the server serves, and the bind link starts MyObdDeviceActivity.
		GetObdDeviceActivity g = Robolectric.buildActivity(GetObdDeviceActivity.class).setup().visible().get();
		g.findViewById(R.id.getobd_call).performClick();
		confirm();
		assertEquals("tel:400-555-0100", shadowOf(g).getNextStartedActivity().getDataString());
		g.findViewById(R.id.getobd_shuoming).performClick();
		String url = shadowOf(g).getNextStartedActivity().getDataString();
		assertTrue(SecretaryTest.get(url).contains("如何领取OBD设备"));
		g.findViewById(R.id.getobd_bind).performClick();
		assertEquals(MyObdDeviceActivity.class.getName(),
				shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}
}
