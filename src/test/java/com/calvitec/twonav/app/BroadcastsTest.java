/*
 * Robolectric tests that check broadcasts sent under one shared action prefix come out as engine
 * commands, and that launching the activity sends the resume broadcast. Each test starts the
 * activity through Launched, and the @After hook tears it down so no activity carries over into
 * the next test.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
	/**
	 * Each test action is this prefix plus a lower-case suffix; the expected engine command uses
	 * the camel-cased form of that suffix.
	 */
	static final String PREFIX = "com.calvitec.twonav.app.TwoNav.";

	@After
	public void end() {
		Launched.stop();
	}

	/**
	 * Builds an update broadcast with all five extras. The expected output shows that "available"
	 * actions forward every extra, the plain update actions forward only version number, version
	 * name and file, and the error actions forward none.
	 */
	static Intent update(String action) {
		return new Intent(PREFIX + action).putExtra("VersionNumber", 42).putExtra("VersionName", "4.2")
				.putExtra("Url", "https://example.org/u.apk").putExtra("FileSize", 1000).putExtra("File", "u.apk");
	}

	@Test
	public void powerAndUpdateBroadcastsReachTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		// Clearing the log drops the start-up lines, so only this test's broadcasts are compared.
		ShadowLog.clear();
		for (String action : new String[]{"powerconnected", "powerdisconnected", "batterylow", "batteryok"})
			activity.sendBroadcast(new Intent(PREFIX + action));
		for (String action : new String[]{"appupdateavailable", "appupdate", "appupdateerror", "romupdateavailable", "romupdate", "romupdateerror"})
			activity.sendBroadcast(update(action));
		// Receivers run on the main looper, so idling it delivers all ten broadcasts before the
		// log is read; the expected list shows they arrive in the order they were sent.
		Launched.idle();
		String command = "PostMessageString 1029 ";
		assertEquals(Arrays.asList(command + "powerConnected ", command + "powerDisconnected ", command + "batteryLow ", command + "batteryOk ",
				command + "appUpdateAvailable /versionNumber=42 /versionName=4.2 /url=https://example.org/u.apk /fileSize=1000 /file=u.apk",
				command + "appUpdate /versionNumber=42 /versionName=4.2 /file=u.apk",
				command + "appUpdateError ",
				command + "romUpdateAvailable /versionNumber=42 /versionName=4.2 /url=https://example.org/u.apk /fileSize=1000 /file=u.apk",
				command + "romUpdate /versionNumber=42 /versionName=4.2 /file=u.apk",
				command + "romUpdateError "), Launched.engineMessages());
	}

	@Test
	public void resumingBroadcastsTheResumeAction() throws Exception {
		Launched.start();
		// Keeps the last matching intent; if none was sent, resume stays null and the check below
		// fails with a NullPointerException, not an assertion message.
		Intent resume = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.calvitec.twonav.services.resume".equals(sent.getAction()))
				resume = sent;
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach apps in the stopped state.
		assertTrue((resume.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
	}
}
