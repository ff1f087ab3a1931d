/*
 * Shared helpers for the account tests: the app's "System" preference file and the screen an
 * action started.
 */
package com.almerex.obd.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.almerex.obd.testing.StubServerRule;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Helpers of the account tests: the "System" preferences and the next screen started. */
final class AccountTesting {
	private AccountTesting() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("System", Context.MODE_PRIVATE);
	}

	/** Lets the clock run in 100 ms steps until a screen is started; returns its Intent. */
	static Intent nextScreen() {
		StubServerRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// peek leaves the Intent queued so that getNextStartedActivity below can take it.
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String screen(Intent intent) {
		// Greedy match up to the last dot: .client.activitys.BottomTabActivity gives
		// BottomTabActivity.
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static String text(CharSequence s) {
		// Keeps null as null so assertions can compare against it.
		return s == null ? null : s.toString();
	}
}
