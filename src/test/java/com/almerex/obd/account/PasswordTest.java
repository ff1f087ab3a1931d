/*
 * Covers recovering a password by SMS code from the login screen and changing it from settings,
 * all against the stub server. dialog() is the shared way to read a result: it waits for the
 * newest AlertDialog that is not a ProgressDialog and returns "title/message". It also dismisses
 * that dialog and resets ShadowAlertDialog, so the next call cannot return the same dialog again.
 * The recovery screen's send button runs a countdown on the main looper, so the tests advance
 * Robolectric's fake clock with idleFor instead of sleeping.
 */
package com.almerex.obd.account;

import static com.almerex.obd.account.AccountTesting.prefs;
import static com.almerex.obd.account.AccountTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.ForgetPasswordActivity;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.activitys.MySettingActivity;
import com.almerex.obd.client.activitys.RepasswordActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * An existing owner in the stub server whose stored password is 123456, as the later
	 * assertions on pwd show.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Clicks forgot-password on a real login screen and builds the recovery screen from the intent
	 * that click started. The recovery screen therefore receives exactly what the login screen
	 * sends.
	 */
	private ForgetPasswordActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot_password).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
	}

	private static void type(android.app.Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Title and message of the newest dialog (waiting for one that is no progress box), which is then closed. */
	private static String dialog() {
		// ProgressDialog extends AlertDialog, so while a request runs the latest dialog can be a
		// loading box; the wait skips past it.
		StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(d).getTitle() + "/" + shadowOf(d).getMessage();
		d.dismiss();
		// Without this reset, the dismissed dialog would stay the latest one, and the next
		// dialog() call would return its old text at once.
		ShadowAlertDialog.reset();
		return shown;
	}

	/**
	 * Runs every main-looper task scheduled within the given number of seconds of fake time.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeThenSignsIn() throws Exception {
		ForgetPasswordActivity forget = openFromLogin();
		Button send = (Button) forget.findViewById(R.id.forgetpassword_vcode_btn);
		type(forget, R.id.forgetpassword_tel, PHONE);
		send.performClick();
		// The countdown starts a second after the answer: step the clock until it shows.
		StubServerRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// This is the countdown's first label, so matching it means the countdown has just
			// started.
			return send.getText().toString().equals("再次获取60秒");
		});
		assertFalse(send.isEnabled());
		// No dialog means the code request succeeded; the second test shows that failures arrive
		// as dialogs.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(forget.getString(R.string.title_activity_forget_hit_alert),
				((TextView) forget.findViewById(R.id.forgetpassword_alert)).getText().toString());

		// Reads the code the stub server issued for this phone, so the test can submit it like a
		// received SMS.
		type(forget, R.id.forgetpassword_vcode, StubServerRule.verifyCode(PHONE));
		type(forget, R.id.forgetpassword_newpass, "new-pass-9");
		type(forget, R.id.forgetpassword_renewpass, "new-pass-9");
		forget.findViewById(R.id.forgetpassword_submit).performClick();
		assertEquals("找回密码成功/请使用新密码登录", dialog());
		assertEquals("new-pass-9", StubServer.find("owners", "phoneNum", PHONE).getString("pwd"));
		// StubServer.plain collects the plain-http requests, and the reset request's name must not
		// appear among them.
		assertFalse("new password sent over plain http", StubServer.plain.contains("forgetPwd"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tel, PHONE);
		type(login, R.id.password, "new-pass-9");
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals("BottomTabActivity", AccountTesting.screen(AccountTesting.nextScreen()));

		// Sixty-one seconds of fake time outlast the 60-second countdown, after which the button
		// shows its first label again and is enabled.
		idle(61);
		assertEquals("发送验证码", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void resetChecksAndRefusalsShowTheirMessages() {
		ForgetPasswordActivity forget = openFromLogin();
		Button send = (Button) forget.findViewById(R.id.forgetpassword_vcode_btn);
		send.performClick();
		// An empty phone fails locally with the format message. An unregistered number is refused
		// by the server, and afterwards the button stays enabled.
		assertEquals("提示/请检查手机号码输入是否正确！", dialog());
		type(forget, R.id.forgetpassword_tel, "13912340000");
		send.performClick();
		assertEquals("提示/该手机号未注册", dialog());
		assertTrue(send.isEnabled());

		// Each step fills the field named in column 0, submits, and expects column 1 as the
		// message. In this way the steps fix the order of checks: phone, code, new password,
		// repeat, then match. An empty name means the first submit is made with nothing filled in.
		String[][] steps = { { "", "请输入正确的手机号码" }, { "forgetpassword_tel", "请输入正确的短信验证码" },
				{ "forgetpassword_vcode", "必须填写新密码" }, { "forgetpassword_newpass", "请再次确认密码" },
				{ "forgetpassword_renewpass", "新密码两次输入密码不一致" } };
		type(forget, R.id.forgetpassword_tel, "");
		for (String[] step : steps) {
			if (!step[0].isEmpty()) {
				// Field ids are looked up from their resource names, so the same table drives
				// every step.
				int id = forget.getResources().getIdentifier(step[0], "id", forget.getPackageName());
				// The phone field gets PHONE and the code field gets 123456. Each password field
				// gets its own id name as text, so newpass becomes "forgetpassword_newpass" and
				// renewpass becomes "forgetpassword_renewpass". Because these differ, the last
				// step triggers the mismatch message.
				type(forget, id, step[0].equals("forgetpassword_tel") ? PHONE : step[0].equals("forgetpassword_vcode") ? "123456" : step[0]);
			}
			forget.findViewById(R.id.forgetpassword_submit).performClick();
			assertEquals("提示/" + step[1], dialog());
		}
		// Setting the repeat equal to the new password passes every local check. No code was sent
		// to PHONE in this test, so the server refuses it and the stored password stays 123456.
		type(forget, R.id.forgetpassword_renewpass, "forgetpassword_newpass");
		forget.findViewById(R.id.forgetpassword_submit).performClick();
		assertEquals("找回密码失败/验证码错误", dialog());
		assertEquals("123456", StubServer.find("owners", "phoneNum", PHONE).getString("pwd"));
	}

	@Test
	public void aChangedPasswordIsKeptForTheNextLogin() throws Exception {
		StubServerRule.loginAsOwner();
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// Row 0 of the settings list opens the password change screen.
		shadowOf((ListView) settings.findViewById(R.id.mycarListView)).performItemClick(0);
		Intent row = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RepasswordActivity re = Robolectric.buildActivity(RepasswordActivity.class, row).setup().get();
		EditText old = (EditText) re.findViewById(R.id.repassword_oldpass);
		EditText fresh = (EditText) re.findViewById(R.id.repassword_newpass);
		EditText again = (EditText) re.findViewById(R.id.repassword_renewpass);
		// The change screen reports empty or mismatched fields as errors on the fields themselves,
		// checked in the order old, new, repeat.
		re.findViewById(R.id.repassword_submit).performClick();
		assertEquals("请输入原密码", text(old.getError()));
		old.setText("000000");
		re.findViewById(R.id.repassword_submit).performClick();
		assertEquals("必须填写新密码", text(fresh.getError()));
		fresh.setText("abc789");
		again.setText("abc788");
		re.findViewById(R.id.repassword_submit).performClick();
		assertEquals("新密码两次输入密码不一致", text(again.getError()));
		again.setText("abc789");
		re.findViewById(R.id.repassword_submit).performClick();
		// Once local checks pass, a wrong old password reaches the server. Its refusal comes as a
		// toast, and the screen stays open.
		StubServerRule.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(re.isFinishing());

		old.setText("123456");
		re.findViewById(R.id.repassword_submit).performClick();
		// On success the screen finishes by itself, and the new password replaces the stored pwd
		// preference, which StartTest's saved login reads.
		StubServerRule.waitFor(re::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc789", prefs().getString("pwd", null));
		assertEquals("abc789", StubServer.find("owners", "phoneNum", PHONE).getString("pwd"));
	}
}
