package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

/**
 * The TYPE_ codes are the values NotificationHelper.getValidNotificationType returns. They are
 * spaced by 100 and 0 means unknown, so callers should compare against these constants rather than
 * assume a contiguous range. The token and fetch methods take the same push intent whose extras
 * carry the notification data.
 */
public interface NotificationManager {
    /**
     * Unknown push notification type
     */
    public static final int TYPE_UNKNOWN = 0;

    /**
     * The chat push notification type
     */
    public static final int TYPE_CHAT = 100;

    /**
     * The meet push notification type
     */
    public static final int TYPE_MEET = 200;

    /**
     * The Service request action push notification type
     */
    public static final int TYPE_SR_ACTION = 300;

    /**
     * Set the notification device token.
     *
     * @param deviceToken The device token
     */
    void setNotificationDeviceToken(String deviceToken);

    /**
     * Set the notification device token and VoIP push token.
     *
     * @param deviceToken The device token
     * @param voipToken   The VoIP push token
     */
    void setNotificationDeviceToken(String deviceToken, String voipToken);

    /**
     * Fetch the meet object from the intent of push notification
     *
     * @param intent The intent object. The notification data is in its extra parameters
     * @param cb     The callback which will get the meet object.
     *               message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void fetchMeetFromMeetNotification(Intent intent, ApiCallback<Meet> cb);

    /**
     * Fetch the chat object from the intent of push notification
     *
     * @param intent The intent object. The notification data is in its extra parameters
     * @param cb     The callback which will get the chat object.
     *               message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> cb);
}
