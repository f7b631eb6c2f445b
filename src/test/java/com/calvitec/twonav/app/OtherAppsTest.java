/*
 * Checks under Robolectric how engine callbacks on TwoNavJNI and the activity's helpers become
 * intents for other apps, how a file opened in another app comes through FilesReceiver to the
 * engine, and a few screen, wake lock and crash-handler settings. Each test starts the activity
 * with Launched.start and reads what it started from the Robolectric shadow, which hands back
 * started intents one at a time in order. Engine-side effects are read from
 * Launched.engineMessages and engineGot. The @After hook stops the launch so each test begins
 * fresh.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.PowerManager;

import com.calvitec.twonav.FilesReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
	@After
	public void end() {
		// Launched keeps its controller and engine record statically (Launched.controller is used
		// directly below), so stopping here keeps one test's activity and messages out of the
		// next.
		Launched.stop();
	}

	/** What the chooser that the activity started offers. */
	static Intent chosen(TwoNavActivity activity) {
		// getNextStartedActivity consumes the intent, so each call to chosen takes the next
		// started one; the assertion fails if that one is not a chooser, and the wrapped target
		// intent is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void urlsMailSharesAndTheBrowserOpenInOtherApps() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);

		jni.JNI_OpenUrlCallBack("https://maps.example.org/route?id=7");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://maps.example.org/route?id=7", view.getDataString());
		// A web URL is started with data only and no MIME type.
		assertNull(view.getType());
		jni.JNI_OpenUrlCallBack("file:///sdcard/TwoNavData/tour.mp4");
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());

		// The empty body leads to no EXTRA_TEXT at all, and the attachment path comes back as a
		// file: URI on EXTRA_STREAM.
		assertTrue(jni.JNI_SendMail("me@example.org", "Track", "", "/sdcard/TwoNavData/track.gpx"));
		Intent mail = chosen(activity);
		assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Track", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/TwoNavData/track.gpx"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		jni.JNI_ShareFileCallBack("/sdcard/TwoNavData/track.gpx", "Share track");
		Intent share = chosen(activity);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file:///sdcard/TwoNavData/track.gpx"), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The browser launch goes through the activity's internet helper, not the JNI object, and
		// still ends in a view intent carrying the URL.
		activity.internet.JNI_StartWebNavigator("https://www.example.org/");
		assertEquals("https://www.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());

		jni.JNI_WakeNUnlock();
		// The wake-and-unlock call must leave the most recently created wake lock held.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void aFileOpenedFromAnotherAppReachesTheEngineOnce() throws Exception {
		// Registering the provider under the document's authority lets the content URI resolve to
		// a file path, which the message below shows as /sdcard/Download/route7.gpx.
		Robolectric.setupContentProvider(Launched.PhoneProvider.class, "com.example.files");
		Uri document = Uri.parse("content://com.example.files/route7.gpx");
		FilesReceiver receiver = Robolectric.buildActivity(FilesReceiver.class, new Intent(Intent.ACTION_VIEW, document)).setup().get();
		Intent forwarded = shadowOf(receiver).getNextStartedActivity();
		// FilesReceiver only forwards: it finishes itself and starts TwoNavActivity with the same
		// data URI.
		assertTrue(receiver.isFinishing());
		assertEquals(TwoNavActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(document, forwarded.getData());

		TwoNavActivity activity = Launched.start(forwarded);
		TwoNavJNI jni = Launched.jni(activity);
		// The engine polls JNI_StepCheckOpenFile: the first call posts openFile with the resolved
		// path and returns true, the next returns false, so the file reaches the engine once.
		assertEquals(true, Launched.call(jni, "JNI_StepCheckOpenFile"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 openFile /sdcard/Download/route7.gpx"));
		assertEquals(false, Launched.call(jni, "JNI_StepCheckOpenFile"));

		// One more while it runs: the platform hands it to the same activity.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
		Launched.controller.newIntent(new Intent(forwarded).setData(Uri.parse("content://com.example.files/route8.gpx")));
		assertEquals(true, Launched.call(jni, "JNI_StepCheckOpenFile"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 openFile /sdcard/Download/route8.gpx"));
		assertEquals(false, Launched.call(jni, "JNI_StepCheckOpenFile"));
	}

	@Test
	public void aContentUriWithoutPathIsNotHandedOn() throws Exception {
		// No provider is registered for this authority, so no path is found: the poll returns
		// false and no openFile message is posted.
		TwoNavActivity activity = Launched.start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.unknown/1")));
		assertEquals(false, Launched.call(Launched.jni(activity), "JNI_StepCheckOpenFile"));
		assertFalse(Launched.engineGot("PostMessageString 1029 openFile"));
	}

	@Test
	public void theScreenIsKeptOnOnlyForZero() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// The setting takes effect only after the main looper runs, hence idle: 0 keeps the screen
		// on and 60 turns keep-on off. Both rotation calls report false.
		jni.JNI_SetScreenTimeToOffCallBack(0);
		Launched.idle();
		assertTrue(TwoNavActivity.softwareView.getKeepScreenOn());
		jni.JNI_SetScreenTimeToOffCallBack(60);
		Launched.idle();
		assertFalse(TwoNavActivity.softwareView.getKeepScreenOn());
		assertFalse(jni.JNI_ScreenRotation(90));
		assertFalse(jni.JNI_AutoRotate_Screen(true));
	}

	@Test
	public void anUncaughtExceptionGoesToTheApplicationsFatalHandler() {
		// The default handler must be an UncaughtHandler holding the very application object
		// Robolectric created.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UncaughtHandler);
		assertSame(RuntimeEnvironment.getApplication(), ((UncaughtHandler) handler).application);
	}

	@Test
	public void aSharedPostGoesToAShareIntent() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// After the connect call the connected query still returns 0. The share call ends in an
		// ACTION_SEND chooser: the title becomes the subject, and the text is the description and
		// the link joined by one space. pendingShare is null afterwards, so no share is left
		// waiting.
		jni.JNI_FacebookConnect();
		assertEquals(0, jni.JNI_IsFacebookConnected());
		jni.JNI_FacebookShare("Route 7", "caption", "A ridge walk", "https://example.org/r/7", "picture", "TwoNav");
		Intent post = chosen(activity);
		assertEquals(Intent.ACTION_SEND, post.getAction());
		assertEquals("Route 7", post.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A ridge walk https://example.org/r/7", post.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(activity.pendingShare);
	}
}
