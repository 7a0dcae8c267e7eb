/*
 * Feeds MXNotificationHelper three pushes built as intents, two for one binder and one for
 * another, and reads the outcome from Robolectric's ShadowNotificationManager. NotificationStorage
 * maps each binder id to the id its notification was posted under. That mapping lets the test
 * fetch one binder's notification and check its title, text and tap intent. Clearing by binder id
 * is then checked against both binders.
 */
package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push notification of a binder message: one notification per binder that newer messages
 * replace, which opens the binder when tapped, and which goes when the binder is read.
 */
@RunWith(RobolectricTestRunner.class)
public class MXNotificationHelperTest {

    /**
     * Every extra is a string, the unread count included. The sender goes in arg1 and the binder's
     * display name in board_name.
     */
    private static Intent pageAdded(String binderId, String who, String unread) {
        Intent intent = new Intent();
        intent.putExtra("board_id", binderId);
        intent.putExtra("action_loc_key", "BPA");
        intent.putExtra("arg1", who);
        intent.putExtra("board_name", "Design");
        intent.putExtra("board_feed_unread_count", unread);
        return intent;
    }

    @Test
    public void binderMessagesShareOneNotificationThatOpensTheBinderAndIsClearedWithIt() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);

        MXNotificationHelper.handleIncomingMessage(context, pageAdded("binder-a", "Alice", "1"), false);
        // Same binder with a higher unread count, so the existing notification should be updated
        // rather than a second one added.
        MXNotificationHelper.handleIncomingMessage(context, pageAdded("binder-a", "Bob", "2"), false);
        MXNotificationHelper.handleIncomingMessage(context, pageAdded("binder-b", "Carol", "1"), false);

        // The test treats -1 as no id stored for the binder, so differing from it shows an id was
        // recorded for binder-a.
        int idA = NotificationStorage.getExistingNotificationID(context, "binder-a");
        int idB = NotificationStorage.getExistingNotificationID(context, "binder-b");
        assertNotEquals(-1, idA);
        assertNotEquals(idA, idB);
        // Three pushes but two notifications: one per binder, the second binder-a push having
        // replaced the first.
        assertEquals(2, shadow.size());

        // The second message replaced the first: two unread, the newest line shown.
        Notification notification = shadow.getNotification(idA);
        assertNotNull(notification);
        assertEquals("Design", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        // The text puts the unread count in brackets before the latest sender's line. After two
        // binder-a pushes that gives count 2 and Bob, not Alice.
        assertEquals("[2] Bob added a page",
                notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        // A tap opens the binder through the notification activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // getSavedIntent unwraps the PendingIntent into the Intent it was built from, so its
        // target class and extras can be checked.
        assertEquals(MXRemoteNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent names the binder under binder_id, while the push carried it under
        // board_id.
        assertEquals("binder-a", tap.getStringExtra("binder_id"));

        // Takes no context, unlike handleIncomingMessage.
        MXNotificationHelper.clearNotificationByBinderId("binder-a");
        assertNull(shadow.getNotification(idA));
        // binder-b's notification survives, so clearing removes one binder's notification rather
        // than all of them.
        assertNotNull(shadow.getNotification(idB));
    }
}
