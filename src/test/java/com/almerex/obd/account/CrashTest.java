/*
 * Checks the app's crash path and the system entry points in the manifest. A crash is raised
 * through the default uncaught handler, and the service it starts is run by hand. The test then
 * reads what reached the stub server, which alarms were scheduled, and the restart counter in
 * preferences.
 */
package com.almerex.obd.account;

import static com.almerex.obd.account.AccountTesting.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.client.BootBroadcastReceiver;
import com.almerex.obd.client.CrashService;
import com.almerex.obd.client.NotifationActivity;
import com.almerex.obd.client.WxPayReceiver;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** A crash on some thread, handed by the app's handler to CrashService, which is run. */
	private void crash(String what) {
		// Calls the default handler directly with a new, never-started thread, so no real thread
		// dies.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException(what));
		// The handler must have started a service. Its Intent is taken and the service is run
		// through create and one start command.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CrashService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void aCrashIsReportedAndTheMainScreenRestartedOnlyOnce() throws Exception {
		StubServerRule.loginAsOwner();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		crash("first");
		// The upload finishes off the test thread, so wait until the server holds one track.
		StubServerRule.waitFor(() -> StubServer.list("tracks").size() == 1);
		// Fails if the upload request went to the plain http endpoint.
		assertFalse("passport and log sent over plain http", StubServer.plain.contains("uploadTrack"));
		JSONObject track = StubServer.list("tracks").getJSONObject(0);
		assertEquals("1001", track.getString("userId"));
		assertEquals("1.0.10", track.getString("version"));
		// The uploaded log must carry the exception type and its message.
		assertTrue(new String(StubServer.files.get("track/0"), StandardCharsets.UTF_8).contains("IllegalStateException: first"));
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Exactly one alarm, whose PendingIntent opens BottomTabActivity.
		assertEquals(1, scheduled.size());
		Intent restart = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals("com.almerex.obd.client.activitys.BottomTabActivity", restart.getComponent().getClassName());
		// A restartNum of 1 records the restart just scheduled.
		assertEquals(1, prefs().getInt("restartNum", -1));

		crash("second");
		StubServerRule.waitFor(() -> StubServer.list("tracks").size() == 2);
		// The second crash still uploads but adds no alarm, and restartNum drops back to 0.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, prefs().getInt("restartNum", -1));
	}

	@Test
	public void bootAndWeChatReceiversAndTheNotificationTrampolineAnswerTheSystem() {
		PackageManager pm = app.getPackageManager();
		String[][] receivers = { { Intent.ACTION_BOOT_COMPLETED, BootBroadcastReceiver.class.getName() },
				{ "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP", WxPayReceiver.class.getName() } };
		for (String[] r : receivers) {
			// setPackage limits resolution to this app's own receivers.
			Intent intent = new Intent(r[0]).setPackage(app.getPackageName());
			assertEquals(r[1], pm.queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
		}
		// The notification activity must already be finishing once setup returns.
		assertTrue(Robolectric.buildActivity(NotifationActivity.class).setup().get().isFinishing());
	}
}
