package com.calvitec.twonav;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Turns notification accessibility events into POSTED events for NotificationDispatcher.
 */
public class TwoNavNotificationAccessibilityService extends AccessibilityService {
    private static TwoNavNotificationAccessibilityService instance;
    /**
     * Must be set before openAccessibilitySettings is called.
     */
    public static TwoNavActivity activity;
    public static void openAccessibilitySettings() {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        activity.startActivityForResult(intent,0); // make a dummy requestCode
        // - It goes to Setting menu
        // - Press BACK button to return
    }

    public static TwoNavNotificationAccessibilityService getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // First check that the event comes from a notification
        if (!event.getClassName().toString().contains("android.app.Notification")) {
            return;
        }

        // eventTypes set in onServiceConnected already limits delivery to this type.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            String packageName = event.getPackageName().toString();
            String tickerText = event.getText().isEmpty() ? "" : event.getText().get(0).toString();
            // The first text item, if any, goes in the title position; ticker, text, lines and
            // timestamp are empty.
            TwoNavNotificationEvent notificationEvent =
                    new TwoNavNotificationEvent(NotificationState.POSTED,
                    packageName,
                    "", tickerText,
                    "", "", "");
            NotificationDispatcher.broadcastEvent(notificationEvent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("twonav", "XQZ TwoNavNotificationAccessibilityService onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d("twonav", "XQZ TwoNavNotificationAccessibilityService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        Log.e("twonav", "XQZ onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        Log.d("twonav", "XQZ TwoNavNotificationAccessibilityService onServiceConnected");
        // Set only here, so getInstance returns null until the system connects the service.
        instance = this;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Set the type of events that this service wants to listen to. Others
        // won't be passed to this service.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

        // Events of one type arrive at most once per 100 ms.
        info.notificationTimeout = 100;

        this.setServiceInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("twonav", "XQZ TwoNavNotificationAccessibilityService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
