/*
 * Checks the push flow. With push enabled, startup obtains a registration id, keeps it with the
 * app version in the activity's preferences, and hands it to the engine once as RunCommand 3219. A
 * later machine-id callback must not register again. An incoming push passes from the broadcast
 * receiver to the intent service, which shows it as a notification, or as an alert dialog while
 * the host is forced.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvitec.common.CompeApplication;
import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@After
	public void end() {
		Launched.stop();
	}

	/**
	 * Counts RunCommand 3219 lines in the engine log. The trailing space keeps out commands whose
	 * codes merely begin with the same digits.
	 */
	static long registrations() {
		return Launched.engineLog().stream().filter(line -> line.startsWith("RunCommand 3219 ")).count();
	}

	@Test
	public void theRegistrationIdIsStoredAndReachesTheEngineOnce() throws Exception {
		// ReflectionHelpers writes the static field whatever its access. It is set before start so
		// that startup sees push enabled.
		ReflectionHelpers.setStaticField(TwoNavActivity.class, "gcmEnabled", true);
		final TwoNavActivity activity = Launched.start();
		// Registration completes asynchronously, so this polls until exactly one registration
		// reaches the engine, running queued main-thread work on every try.
		Launched.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Launched.idle();
				return registrations() == 1;
			}
		});
		SharedPreferences preferences = activity.getSharedPreferences("TwoNavActivity", Context.MODE_PRIVATE);
		// The preference is polled separately, because it need not be written by the time the
		// engine has the id.
		Launched.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return preferences.contains("registration_id");
			}
		});
		String id = preferences.getString("registration_id", "");
		assertTrue(id.startsWith("com.calvitec.twonavfull:"));
		assertTrue(Launched.engineLog().contains("RunCommand 3219 " + id));
		assertEquals(1, preferences.getInt("appVersion", 0));

		// A second machine-id callback must not register again. The sleep gives any background
		// registration time to begin before the count is taken.
		Launched.jni(activity).JNI_GetMachineIdCallBack();
		Thread.sleep(200);
		Launched.idle();
		assertEquals(1, registrations());
	}

	/** Delivers a push message to the app as the push service does, and lets the service handle it. */
	static void deliver(String message) {
		// The message extra becomes the notification text or the dialog title. The prdata extra
		// reappears in the dialog's message.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("prdata", "route=7");
		// onReceive only asks for the intent service, and Robolectric does not run started
		// services. So the request is read back, checked, and handed to onHandleIntent directly.
		new GcmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
	}

	@Test
	public void aPushMessageBecomesANotificationOrADialogWhenTheHostIsForced() throws Exception {
		TwoNavActivity activity = Launched.start();
		deliver("A route was shared with you");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts the notification under id 2, with the text taken from the message
		// extra.
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("A route was shared with you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("TwoNav", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// While the host is forced, the same delivery shows a dialog instead. The flag is cleared
		// at the end so later deliveries notify again.
		CompeApplication.setHostForced(activity);
		deliver("Your map is ready");
		Launched.idle();
		assertEquals("Your map is ready", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The dialog message is the prdata value followed by |actv=1.
		assertEquals("route=7|actv=1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		CompeApplication.setHostNotForced(activity);
	}
}
