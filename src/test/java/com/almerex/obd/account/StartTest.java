/*
 * Exercises MainActivity as the app's entry point. With no saved preferences it shows a four-page
 * guide ending in a login button. When savedLogin has stored a phone and password, it signs in in
 * the background and opens the main tabs. If the server refuses that password, it opens the login
 * screen with the server's message instead. The last test shows that pressing back during the
 * background login still lets the data be stored but stops the jump to the next screen.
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

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.activitys.MainActivity;
import com.almerex.obd.client.model.ChatStatus;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Writes the state a previous session leaves behind: guide seen, logged in, phone and
	 * password. commit writes synchronously, so MainActivity sees this state when it is created.
	 */
	private void savedLogin(String phone, String pwd) {
		prefs().edit().putBoolean("isfirst", false).putBoolean("islogin", true).putString("phonenum", phone)
				.putString("pwd", pwd).commit();
	}

	@Test
	public void firstRunSwipesThroughTheGuideToTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.guide_pager);
		// Four pages, indexed 0 to 3.
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 1; page < 4; page++) {
			// A smooth scroll is animated, so one second of fake time per page lets each scroll
			// settle before the next one.
			pager.setCurrentItem(page, true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(3, pager.getCurrentItem());
		// The login button is found through the pager because it lives in the last page's view.
		pager.findViewById(R.id.button_login).performClick();

		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("LoginActivity", screen(login));
		// Leaving the guide clears isfirst, which is what later starts check to skip the guide.
		assertFalse(prefs().getBoolean("isfirst", true));
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertTrue(screen.findViewById(R.id.tel) instanceof EditText);
	}

	@Test
	public void aSavedLoginRegistersPushSignsInSilentlyAndOpensTheMainTabs() {
		savedLogin("13800000001", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals("BottomTabActivity", screen(nextScreen()));
		assertEquals("1001", prefs().getString("carid", null));
		assertEquals(StubServer.find("owners", "carId", "1001").getString("passport"), prefs().getString("passport", null));
		// The saved login also stores ctel from the server's answer for owner 1001.
		assertEquals("4008001001", prefs().getString("ctel", null));
		assertTrue(prefs().getBoolean("isUser", false));
		// hasCarType is 1 for this owner, while LoginTest expects 0 for owner 1002, so the value
		// is taken from the server.
		assertEquals(1, prefs().getInt("hasCarType", 0));
		assertFalse("password sent over plain http", StubServer.plain.contains("login"));
		ChatStatus push = ObdApplication.getInstance().getChatStatus();
		assertTrue(push.isPushRegistered());
		assertFalse(push.isTokenEmpty());
	}

	@Test
	public void aRefusedSavedPasswordOpensTheLoginScreenWithTheServersMessage() {
		savedLogin("13800000001", "changed-elsewhere");
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals("LoginActivity", screen(nextScreen()));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// No carid means nothing from the refused login was stored.
		assertNull(prefs().getString("carid", null));
	}


	@Test
	public void backDuringTheSilentLoginStopsTheJump() {
		savedLogin("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();

		// The background login still completes and stores carid after back. Two more seconds of
		// fake time then run any delayed jump, and peek must find that no screen was started.
		StubServerRule.waitFor(() -> prefs().getString("carid", null) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
