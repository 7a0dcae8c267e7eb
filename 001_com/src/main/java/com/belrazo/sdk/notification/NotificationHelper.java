package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.util.Log;

/**
 * Static entry points for push intents. Validation and message text are delegated to
 * MXNotificationHelper; only the type check is done here.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Check if the push notification intent is valid.
     *
     * @param intent The intent object. The notification data is in its extra parameters
     * @return true, when intent is valid
     * false, when intent is invalid.
     */
    public static boolean isValidRemoteNotification(Intent intent) {
        Log.d(TAG, "isValidRemoteNotification called.");
        return MXNotificationHelper.preProcessMXNotification(intent);
    }

    /**
     * Get the notification message text.
     *
     * @param context The application context.
     * @param intent  The intent object. The notification data is in its extra parameters
     * @return the notification message text.
     */
    public static String getNotificationMessageText(Context context, Intent intent) {
        Log.d(TAG, "getNotificationMessageText called.");
        return MXNotificationHelper.getMXNotificationText(context, intent);
    }

    /**
     * Get valid notification type based on the push notification intent.
     *
     * @param intent The intent object. The notification data is in its extra parameters
     * @return <code>TYPE_UNKNOWN</code> when the notification carries no action key
     * <code>TYPE_SR_ACTION</code> when the notification is for a service request action
     * <code>TYPE_MEET</code> when the notification is for meet
     * <code>TYPE_CHAT</code> when the notification is for chat
     */
    public static int getValidNotificationType(Intent intent) {
        Log.d(TAG, "getValidNotificationType() called.");
        // Expects the intent to carry extras, since the returned bundle is read without a null
        // check.
        final Bundle extras = intent.getExtras();
        final String actionLocKey = extras.getString("action_loc_key");

        // A missing key gives unknown. Matching is case-sensitive: an exact
        // "service_request_action" gives SR action, any key starting with upper-case "M" gives
        // meet, and every other key, including an empty one, gives chat.
        if (actionLocKey == null) {
            return NotificationManager.TYPE_UNKNOWN;
        } else if (actionLocKey.equals("service_request_action")) {
            return NotificationManager.TYPE_SR_ACTION;
        } else if (actionLocKey.startsWith("M")) {
            return NotificationManager.TYPE_MEET;
        }
        return NotificationManager.TYPE_CHAT;
    }
}
