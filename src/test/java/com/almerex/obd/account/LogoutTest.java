/*
 * Checks the three ways a signed-in owner becomes a guest: the logout row in settings, a chat
 * conflict while the app is in front, and a chat conflict while it is in the background. Each test
 * first signs in through the login screen and the chat manager. It then expects the preference
 * state checked by assertGuest and looks at which screen comes next. topTaskIs fakes the
 * ActivityManager's task list. That list decides whether a conflict opens the login screen at once
 * or leaves MainActivity to ask at the next start.
 */
package com.almerex.obd.account;

import static com.almerex.obd.account.AccountTesting.nextScreen;
import static com.almerex.obd.account.AccountTesting.prefs;
import static com.almerex.obd.account.AccountTesting.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.activitys.MainActivity;
import com.almerex.obd.client.activitys.MySettingActivity;
import com.almerex.obd.testing.StubServerRule;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Signs in through the login screen, so that push and chat are registered as the app does it. */
	private void signIn() {
		// With isfirst false, the MainActivity builds later in these tests skip the first-run
		// guide pager that StartTest shows for a fresh install. commit writes synchronously before
		// the activity reads it.
		prefs().edit().putBoolean("isfirst", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.tel)).setText("13800000001");
		((android.widget.EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals("BottomTabActivity", screen(nextScreen()));
		// The chat login uses empty callbacks and its outcome is not checked. It only gives the
		// logout and conflict paths a current chat user to clear.
		EMChatManager.getInstance().login("car1001", "pw", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Makes a single running task whose top activity belongs to the given package. The class name
	 * pkg + ".Top" is arbitrary; the tests vary only the package.
	 */
	private void topTaskIs(String pkg) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/**
	 * Each default is the opposite of the expected value, so a missing key fails. passport must be
	 * present but empty, while pwd must be removed entirely.
	 */
	private static void assertGuest() {
		assertFalse(prefs().getBoolean("isUser", true));
		assertFalse(prefs().getBoolean("islogin", true));
		assertEquals("", prefs().getString("passport", null));
		assertNull(prefs().getString("pwd", null));
	}

	@Test
	public void logoutFromSettingsLeavesAGuestAndTheNextStartAsksForLogin() {
		signIn();
		// The push token must be non-empty after sign-in, so the empty token checked after logout
		// shows that logout cleared it.
		assertFalse(XGPushConfig.getToken(app).isEmpty());
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.mycarListView);
		// Item 4 of the settings list opens the logout confirmation dialog.
		shadowOf(rows).performItemClick(4);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗?", ((android.widget.TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_ok).performClick();

		assertGuest();
		assertEquals("", XGPushConfig.getToken(app));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertFalse(ObdApplication.getInstance().getChatStatus().isPushRegistered());
		assertEquals("LoginActivity", screen(nextScreen()));
		assertTrue(settings.isFinishing());

		// Building MainActivity again acts as the next app start; in the guest state it must
		// forward to the login screen instead of the main tabs.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("LoginActivity", screen(nextScreen()));
	}

	@Test
	public void aConflictInFrontLogsOutAndOpensTheLoginScreenWithItsNotice() {
		signIn();
		topTaskIs(app.getPackageName());
		// The reason only has to contain "conflict"; the background test passes the bare word and
		// gets the same logout.
		EMChatManager.getInstance().disconnect("user_removed conflict");

		assertGuest();
		Intent login = nextScreen();
		assertEquals("LoginActivity", screen(login));
		// This extra is what makes LoginActivity, built from this intent on the next line, show
		// the other-device notice as a toast.
		assertTrue(login.getBooleanExtra("conflict", false));
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals("帐号在其他设备登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConflictInTheBackgroundIsAskedAboutAtTheNextStart() {
		signIn();
		topTaskIs("com.other.app");
		EMChatManager.getInstance().disconnect("conflict");

		assertGuest();
		// peek leaves the queue untouched. A null result means the background conflict started no
		// screen at all.
		assertNull(shadowOf(app).peekNextStartedActivity());
		Robolectric.buildActivity(MainActivity.class).setup();
		// With the conflict pending, this start shows a question dialog instead of forwarding
		// straight to the login screen.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("帐号在其他设备登录，是否在此设备重新登录", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("LoginActivity", screen(nextScreen()));
	}
}
