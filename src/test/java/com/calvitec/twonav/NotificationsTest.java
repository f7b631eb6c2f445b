/*
 * Checks that phone notifications reach the engine as Notification_Event strings, both from the
 * notification listener and from the accessibility service. It also checks that the listener
 * reports itself running only once the secure setting lists it. Each event is one
 * PostMessageString 1029 made of key=value fields, each ended by a NUL character.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@After
	public void end() {
		Launched.stop();
	}

	@Test
	public void phoneNotificationsReachTheEngineAsEvents() throws Exception {
		TwoNavActivity activity = Launched.start();
		Notification notification = new Notification.Builder(activity, "chat").setContentTitle("Lunch").setContentText("At two")
				.setTicker("New message").setWhen(1700000000000L).build();
		StatusBarNotification chat = new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
				Process.myUid(), 0, notification, Process.myUserHandle(), null, 0);
		// The listener is built with create() and its callbacks are called directly, without any
		// binding by the system.
		TwoNavNotificationListenerService listener = Robolectric.buildService(TwoNavNotificationListenerService.class).create().get();
		listener.onNotificationPosted(chat);
		listener.onNotificationRemoved(chat);
		Launched.idle();
		// Posting and then removing the same notification gives two events that differ only in a:
		// 0 when posted, 1 when removed. p carries the package, tkr the ticker, ttl the title, txt
		// the text and t the when time in milliseconds, while txtE is empty for this notification.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 Notification_Event "
				+ "a=0\0p=com.example.chat\0tkr=New message\0ttl=Lunch\0txt=At two\0txtE=\0t=1700000000000\0"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 Notification_Event "
				+ "a=1\0p=com.example.chat\0tkr=New message\0ttl=Lunch\0txt=At two\0txtE=\0t=1700000000000\0"));

		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setClassName("android.app.Notification");
		event.setPackageName("com.example.mail");
		event.getText().add("Two new mails");
		Robolectric.buildService(TwoNavNotificationAccessibilityService.class).create().get().onAccessibilityEvent(event);
		Launched.idle();
		// An accessibility event has only a package and text lines. Its first text line becomes
		// ttl, and tkr, txt, txtE and t stay empty.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 Notification_Event "
				+ "a=0\0p=com.example.mail\0tkr=\0ttl=Two new mails\0txt=\0txtE=\0t=\0"));
		// A notification event without text still reaches the engine.
		event.setPackageName("com.example.maps");
		event.getText().clear();
		Robolectric.buildService(TwoNavNotificationAccessibilityService.class).create().get().onAccessibilityEvent(event);
		Launched.idle();
		// With no text at all, every field except a and p is empty.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 Notification_Event "
				+ "a=0\0p=com.example.maps\0tkr=\0ttl=\0txt=\0txtE=\0t=\0"));
	}

	@Test
	public void theListenerIsRunningOnlyOnceTheUserEnablesIt() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		Robolectric.buildService(TwoNavNotificationListenerService.class).create();
		// Creating the service is not enough: until the setting names it, the listener reports
		// false.
		assertEquals(false, Launched.call(jni, "JNI_IsNotificationListenerRunning"));
		Launched.call(jni, "JNI_NotificationAskUserPermission");
		// Asking for permission opens the system's notification-listener settings screen.
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The secure setting enabled_notification_listeners holds the enabled listeners as
		// flattened component names. Writing this one there is what enabling it in that screen
		// records, and the running check then returns true.
		Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(activity, TwoNavNotificationListenerService.class).flattenToString());
		assertEquals(true, Launched.call(jni, "JNI_IsNotificationListenerRunning"));
	}
}
