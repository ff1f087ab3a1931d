/*
 * Drives the login screen under Robolectric against the stub server that StubServerRule provides
 * to each test. The first test fills in the phone and password and taps sign-in. It then checks
 * that the main tab screen is started with its back stack cleared, and that the owner's server
 * record is copied into the preferences read through prefs(). The second test walks the screen's
 * checks in the order it applies them: empty phone, empty password, unticked agreement, then a
 * refusal from the server, which must start no screen and store no passport.
 */
package com.almerex.obd.account;

import static com.almerex.obd.account.AccountTesting.nextScreen;
import static com.almerex.obd.account.AccountTesting.prefs;
import static com.almerex.obd.account.AccountTesting.screen;
import static com.almerex.obd.account.AccountTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * A JUnit rule field, so every test method runs wrapped by a new StubServerRule instance.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signingInWritesTheLoginStateAndOpensTheMainTabs() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.tel)).setText("13800000002");
		((EditText) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.sign_in_button).performClick();

		Intent main = nextScreen();
		assertEquals("BottomTabActivity", screen(main));
		// The bitwise AND isolates this one flag. A nonzero result means the task is cleared, so
		// pressing back cannot return to the login screen.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		JSONObject owner = StubServer.find("owners", "carId", "1002");
		// The expected values come from the stub server's owner record with carId 1002, not from
		// literals, so the test follows that fixture record.
		assertEquals(owner.getString("passport"), prefs().getString("passport", null));
		assertEquals("1002", prefs().getString("carid", null));
		assertEquals(owner.getString("nickName"), prefs().getString("nickName", null));
		// Preference keys differ from the server's field names: adminId is stored under kefuId and
		// bxTel under btel.
		assertEquals(owner.getString("adminId"), prefs().getString("kefuId", null));
		assertEquals(owner.getString("bxTel"), prefs().getString("btel", null));
		assertEquals("13800000002", prefs().getString("phonenum", null));
		assertEquals("654321", prefs().getString("pwd", null));
		assertTrue(prefs().getBoolean("isUser", false) && prefs().getBoolean("islogin", false));
		// A default of -1 makes a missing key fail, so a 0 must really have been written.
		assertEquals(0, prefs().getInt("hasOBD", -1));
		assertEquals(0, prefs().getInt("hasCarType", -1));
	}

	@Test
	public void inputChecksAndTheServersRefusalShowTheirMessages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText tel = (EditText) login.findViewById(R.id.tel);
		EditText pwd = (EditText) login.findViewById(R.id.password);
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals("请输入手机号", text(tel.getError()));

		tel.setText("13800000001");
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals("请输入密码", text(pwd.getError()));

		pwd.setText("wrong");
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(false);
		login.findViewById(R.id.sign_in_button).performClick();
		// With the agreement unticked, the refusal appears as a toast instead of a field error.
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.agreement).performClick();
		assertEquals("AgreementActivity", screen(shadowOf(app).getNextStartedActivity()));

		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		login.findViewById(R.id.sign_in_button).performClick();
		// The server's answer is handled asynchronously, so the test polls until the password
		// field shows the refusal text.
		StubServerRule.waitFor(() -> "手机号或密码错误".equals(text(pwd.getError())));
		// The agreement screen's intent was already taken off the queue above, so any intent found
		// here would come from the refused login.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(prefs().getString("passport", null));
	}
}
