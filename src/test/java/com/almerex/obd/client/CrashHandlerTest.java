package com.almerex.obd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtCrashIsWrittenAndHandedToCrashService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.getDefaultUncaughtExceptionHandler()
				.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CrashService.class.getName(), started.getComponent().getClassName());
		String log = new String(Files.readAllBytes(new File(started.getStringExtra("localFileUrl")).toPath()), "UTF-8");
		assertTrue(log, log.contains("IllegalStateException: boom"));
	}
}
