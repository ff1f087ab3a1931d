/*
 * Subclass that replaces exitProcess with an empty body.
 */
package com.almerex.obd.client;

/** Robolectric's application for tests: ObdApplication without onTerminate's System.exit. */
public class TestObdApplication extends ObdApplication {
	@Override
	protected void exitProcess() {
	}
}
