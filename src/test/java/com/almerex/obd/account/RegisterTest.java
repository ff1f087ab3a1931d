/*
 * Registers a new owner through the register link on the login screen. The SMS code fetched with
 * the code button also serves as the account's password. After registering, a fresh login screen
 * shows the phone already filled in and accepts that code as the password. The second test walks
 * the field checks in order, and shows that a wrong code creates no owner record and keeps the
 * screen open.
 */
package com.almerex.obd.account;

import static com.almerex.obd.account.AccountTesting.nextScreen;
import static com.almerex.obd.account.AccountTesting.prefs;
import static com.almerex.obd.account.AccountTesting.screen;
import static com.almerex.obd.account.AccountTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.activitys.RegisterActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * This phone has no owner in the stub server before registering, as the second test's null
	 * lookup shows.
	 */
	private static final String PHONE = "13912345678";

	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	/**
	 * Sets the text of the EditText with the given id on the registration screen.
	 */
	private static void type(RegisterActivity reg, int id, String value) {
		((EditText) reg.findViewById(id)).setText(value);
	}

	@Test
	public void theSmsPasswordRegistersTheOwnerAndSignsIn() {
		RegisterActivity reg = openFromLogin();
		type(reg, R.id.register_name, "王小明");
		type(reg, R.id.register_tel, PHONE);
		reg.findViewById(R.id.register_vcode_btn).performClick();
		// The dialog captured right after the click is the loading box for the code request.
		// Waiting for both the code and the box being hidden means the answer has been handled.
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		StubServerRule.waitFor(() -> StubServerRule.verifyCode(PHONE) != null && !loading.isShowing());
		String smsPassword = StubServerRule.verifyCode(PHONE);
		type(reg, R.id.register_vcode, smsPassword);
		// The invitation code is stored trimmed as "A7", so surrounding spaces are removed before
		// it is sent.
		type(reg, R.id.register_yaoqiangma, " A7 ");
		reg.findViewById(R.id.register_submit).performClick();
		android.app.Dialog submitting = ShadowDialog.getLatestDialog();

		// Waits both for the screen to finish and for its submit dialog to close before reading
		// server state.
		StubServerRule.waitFor(() -> reg.isFinishing() && !submitting.isShowing());
		assertEquals("王小明", StubServer.find("owners", "phoneNum", PHONE).getString("nickName"));
		assertEquals("A7", StubServer.find("owners", "phoneNum", PHONE).getString("inviteCode"));
		assertEquals(PHONE, prefs().getString("phonenum", null));

		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = again.get();
		// The new login screen must show the registered phone already filled in, matching the
		// phonenum preference checked above.
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.tel)).getText().toString());
		((EditText) login.findViewById(R.id.password)).setText(smsPassword);
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals("BottomTabActivity", screen(nextScreen()));
		assertEquals(StubServer.find("owners", "phoneNum", PHONE).getString("carId"), prefs().getString("carid", null));
		// The login request's name must not appear among the plain-http requests recorded by
		// StubServer.plain.
		assertFalse("password sent over plain http", StubServer.plain.contains("login"));
	}

	@Test
	public void inputChecksAndAWrongCodeShowTheirMessages() {
		RegisterActivity reg = openFromLogin();
		EditText name = (EditText) reg.findViewById(R.id.register_name);
		EditText tel = (EditText) reg.findViewById(R.id.register_tel);
		EditText code = (EditText) reg.findViewById(R.id.register_vcode);
		// Asking for a code with an empty phone fails locally with an error on the phone field.
		reg.findViewById(R.id.register_vcode_btn).performClick();
		assertEquals("请输入正确的手机号码", text(tel.getError()));
		// Submit checks the name first, then an empty phone, then the format (the 7-digit number
		// below), and last the code field.
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals("请输入姓名", text(name.getError()));
		name.setText("王小明");
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals("请输入手机号", text(tel.getError()));
		tel.setText("1391234");
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals("手机号格式不正确", text(tel.getError()));
		tel.setText(PHONE);
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals("请输入密码", text(code.getError()));
		// None of these local failures requested a code for PHONE.
		assertNull(StubServerRule.verifyCode(PHONE));

		code.setText("abcdef");
		reg.findViewById(R.id.register_submit).performClick();
		// With every field filled, the made-up code reaches the server, which refuses it with a
		// toast.
		StubServerRule.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// The refusal creates no owner record for the phone.
		assertNull(StubServer.find("owners", "phoneNum", PHONE));
	}
}
