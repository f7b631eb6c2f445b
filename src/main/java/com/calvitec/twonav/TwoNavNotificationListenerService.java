/*
 * Notification listener service that turns each posted or removed status-bar notification into a
 * TwoNavNotificationEvent and hands it to NotificationDispatcher. Static fields hold the running
 * instance, an application context and a connected flag, all set in onCreate, so that
 * isNotificationListenerEnabled can look for this component in the secure settings. Callers must
 * set the static activity before they use openNotificationListenerSettings.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Forwards posted and removed notifications as POSTED and REMOVED events.
 */
public class TwoNavNotificationListenerService extends NotificationListenerService {
    /**
     * Set true in onCreate and never reset in this class.
     */
    private static boolean connected = false;
    private static Context appContext;

    private static TwoNavNotificationListenerService instance;
    public static Activity activity;

    public static void openNotificationListenerSettings() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivity(intent);
    }

    public static TwoNavNotificationListenerService getInstance() {
        return instance;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        forward(NotificationState.POSTED, sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        forward(NotificationState.REMOVED, sbn);
    }

    /** Hands the notification on to NotificationDispatcher as an event in that state. */
    private static void forward(NotificationState state, StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // A notification may have no tickerText, so a missing one becomes an empty string.
        String tickerText = sbn.getNotification().tickerText == null ? "" : sbn.getNotification().tickerText.toString();
        Bundle extras = sbn.getNotification().extras;
        String title = extras.getString(Notification.EXTRA_TITLE);
        String text = extras.getString(Notification.EXTRA_TEXT);
        // when is the notification's time in milliseconds, passed on as decimal text.
        String timeStamp = Long.toString(sbn.getNotification().when);

        // concatenate all lines!
        String lines = "";
        // Example: the lines "a" and "b" become "a\nb\n"; every line, including the last, is
        // followed by a newline.
        CharSequence[] lines_ = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (lines_ != null) {
            for (int i = 0; i < lines_.length; i++) {
                lines += lines_[i].toString() + '\n';
            }
        }
        TwoNavNotificationEvent notificationEvent =
                new TwoNavNotificationEvent(state, packageName, tickerText,
                        title, text, lines, timeStamp);
        NotificationDispatcher.broadcastEvent(notificationEvent);
    }

    public static boolean isNotificationListenerEnabled() {
        // appContext is only set once onCreate has run, so until then this method returns false
        // without reading settings.
        if (connected) {
            ComponentName cn = new ComponentName(appContext, TwoNavNotificationListenerService.class);
            // The setting holds the flattened names of the enabled listener components in one
            // string, so a contains check on this component's flattened name tells whether the
            // user enabled it.
            String flat = Settings.Secure.getString(appContext.getContentResolver(), "enabled_notification_listeners");
            return flat != null && flat.contains(cn.flattenToString());
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("twonav", "XQZ TwoNavNotificationListenerService onBind");
        // The binder returned by super is what connects the system to the listener; the log only
        // traces the call.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        connected = true;
        instance = this;

        Log.d("twonav", "XQZ TwoNavNotificationListenerService onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d("twonav", "XQZ TwoNavNotificationListenerService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("twonav", "XQZ TwoNavNotificationListenerService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
