package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one notification id per binder, so that each new message of a binder replaces the
 * binder's notification instead of stacking a new one, and the lines that notification shows.
 * The ids are kept in the app's preferences (they must outlive the process, since the posted
 * notifications do); the lines only in memory.
 */
public class NotificationStorage {

    private static final String PREFS_NAME = "mx_notification_ids";
    private static final String KEY_NEXT_ID = "next_notification_id";
    private static final String KEY_BINDER_PREFIX = "binder_";
    /**
     * Binder notification ids start here, far from the time-based and sequence-based ids that
     * the other notifications use.
     */
    private static final int FIRST_ID = 10000;
    /**
     * The inbox style of a notification shows at most this many lines.
     */
    static final int MAX_LINES = 5;

    private static final Map<Integer, List<String>> MESSAGES = new HashMap<>();

    private NotificationStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The binder's notification id, given out on first use and kept from then on.
     */
    public static synchronized int getNotificationID(Context context, String binderId) {
        SharedPreferences prefs = prefs(context);
        String key = KEY_BINDER_PREFIX + binderId;
        int id = prefs.getInt(key, -1);
        if (id == -1) {
            id = prefs.getInt(KEY_NEXT_ID, FIRST_ID);
            prefs.edit().putInt(key, id).putInt(KEY_NEXT_ID, id + 1).apply();
        }
        return id;
    }

    /**
     * The binder's notification id, or -1 when none was ever given out.
     */
    public static synchronized int getExistingNotificationID(Context context, String binderId) {
        return prefs(context).getInt(KEY_BINDER_PREFIX + binderId, -1);
    }

    /**
     * Adds the message to the lines of the notification and returns them, oldest first. Only the
     * newest lines stay: as many as the unread count when it is positive (messages read in the
     * meantime drop out), and never more than the notification can show.
     */
    public static synchronized List<String> newMessageArrived(int notificationId, String message, int unreadCount) {
        List<String> lines = MESSAGES.get(notificationId);
        if (lines == null) {
            lines = new ArrayList<>();
            MESSAGES.put(notificationId, lines);
        }
        lines.add(message);
        int keep = MAX_LINES;
        if (unreadCount > 0 && unreadCount < keep) {
            keep = unreadCount;
        }
        while (lines.size() > keep) {
            lines.remove(0);
        }
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    /**
     * Forgets the lines of the notification, once it was cleared.
     */
    public static synchronized void clearMessages(int notificationId) {
        MESSAGES.remove(notificationId);
    }
}
