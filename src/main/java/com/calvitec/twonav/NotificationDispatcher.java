package com.calvitec.twonav;

import android.content.Intent;
import android.os.Build;

/**
 * Hands phone notifications on to the app and manages the access that the notification services
 * need: the notification listener, or the accessibility service before API 18.
 */
public class NotificationDispatcher {
	/**
	 * Broadcasts the event as TN_NOTIFICATIONS_EVENTS, which BluetoothEventReceiver turns into a
	 * Notification_Event command. Nothing is sent while no activity is set.
	 */
	public static void broadcastEvent(TwoNavNotificationEvent event) {
		if (TwoNavNotificationListenerService.activity == null)
			return;
		Intent intent = new Intent("TN_NOTIFICATIONS_EVENTS");
		intent.putExtra("TwoNavNotificationEvent", event);
		TwoNavNotificationListenerService.activity.sendBroadcast(intent);
	}

	public static boolean isAccessEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return TwoNavNotificationListenerService.isNotificationListenerEnabled();
		return TwoNavNotificationAccessibilityService.getInstance() != null;
	}

	/** Opens the settings screen where the user grants the access. */
	public static void enableService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			TwoNavNotificationListenerService.openNotificationListenerSettings();
		else
			TwoNavNotificationAccessibilityService.openAccessibilitySettings();
	}
}
