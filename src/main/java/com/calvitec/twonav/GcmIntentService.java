/*
 * Handles GCM message intents handed over by a wakeful broadcast receiver and turns each plain
 * "gcm" message into either an in-app dialog or a system notification. The prdata and message
 * extras default to empty strings, and prdata gets an "actv=1" entry appended. When
 * CompeApplication reports a ready, forced host, the host shows a dialog; otherwise a notification
 * opens TwoNavActivity with both strings as extras. After handling, the wake lock taken by the
 * receiver is released.
 */
package com.calvitec.twonav;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.calvitec.common.CompeApplication;
import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    private NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Read once per instance; it picks between the TaskStackBuilder path and the older
     * Notification constructor below.
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Only plain GCM messages are handled; send errors, deleted messages
            // and unknown message types are ignored.
            String prData = extras.getString("prdata");
            // Missing extras become empty strings, so the suffix and the intent extras below carry
            // "" rather than null.
            if (prData == null) { prData = ""; };
            String message = extras.getString("message");
            if (message == null) { message = ""; };

            if (!"send_error".equals(messageType) && !"deleted_messages".equals(messageType)
                    && "gcm".equals(messageType)) {
                // Example: a prdata of "x=5" becomes "x=5|actv=1"; an absent prdata becomes
                // "|actv=1".
                prData = prData + '|' + "actv=1";
                // A forced, ready host gets a dialog instead of a notification; if the host has no
                // current activity, the message is dropped and no notification is posted.
                if (CompeApplication.isHostReady() && CompeApplication.isForced() ) {
                    if (CompeApplication.getHost().getActivity() != null) {
                        CompeApplication.getHost().showDialog(message, prData);
                    }
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
                    builder.setSmallIcon(TwoNavActivity.getPushIconResId());
                    builder.setContentTitle(TwoNavActivity.getAppName());
                    builder.setContentText(message);
                    builder.setAutoCancel(true);
                    notificationBuilder = builder;

                    Intent resultIntent = new Intent(this, TwoNavActivity.class);
                    resultIntent.putExtra("AppIntentMsg", message);
                    resultIntent.putExtra("AppIntentPrData", prData);

                    PendingIntent contentIntent;
                    Notification notification = null;

                    if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        // This ensures that navigating backward from the Activity leads out of
                        // the application to the Home screen.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(TwoNavActivity.class);
                        stackBuilder.addNextIntent(resultIntent);

                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // replaces its extras with the newest message and prData.
                        contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(contentIntent);
                        notification = notificationBuilder.build();
                    } else {
                        contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        long when = System.currentTimeMillis();
                        notification = new Notification(TwoNavActivity.getPushIconResId(),
                                TwoNavActivity.getAppName(), when);
                    }
                    // DEFAULT_ALL turns on the default sound, vibration and lights for this
                    // notification.
                    notification.defaults |= Notification.DEFAULT_ALL;

                    notificationManager = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    // With this id any active message is replaced by a new one
                    final int mNotificationId = 2;
                    notificationManager.notify(mNotificationId, notification);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
