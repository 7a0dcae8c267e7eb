/*
 * Connects the SDK's notification API to the binder service. It registers the device's FCM token
 * together with a JSON description of how notifications should be shown. It also turns the ids
 * carried in a tapped notification's intent back into Meet or Chat objects. Registration passes no
 * callback, while both fetch methods answer through the caller's ApiCallback and convert raw error
 * codes with ErrorCodeUtils. Three domain strings are held here and are only set and read through
 * their accessors.
 */
package com.belrazo.sdk.common.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManagerImpl implements NotificationManager {

    private static final String LOG_TAG = "NotificationManagerImpl";

    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    /**
     * Builds the extra JSON sent with the token. Every key except click_action is added only for a
     * non-empty value, and org.json drops click_action itself when clickAction is null. For
     * example, a null context and null channels with clickAction "OPEN" give
     * {"notification":{"click_action":"OPEN"}}. A context adds restricted_package_name at the
     * root.
     */
    static String createFcmNotificationInfo(Context context, String notificationChannelId, String transactionChannelId, String clickAction) {
        Log.i(LOG_TAG, "createFcmNotificationInfo: notificationChannelId={}, transactionChannelId={}, clickAction={}", notificationChannelId, transactionChannelId, clickAction);
        String restrictedPackageName = context == null ? null : context.getPackageName();
        JSONObject root = new JSONObject();
        try {
            if (!TextUtils.isEmpty(restrictedPackageName)) {
                root.put("restricted_package_name", restrictedPackageName);
            }
            JSONObject notification = new JSONObject();
            notification.put("click_action", clickAction);
            if (!TextUtils.isEmpty(notificationChannelId)) {
                notification.put("android_channel_id", notificationChannelId);
            }
            if (!TextUtils.isEmpty(transactionChannelId)) {
                notification.put("android_transaction_channel_id", transactionChannelId);
            }
            root.put("notification", notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }


    /**
     * Set FCM device token for the SDK.
     *
     * @param token  FCM device token
     */
    @Override
    public void setNotificationDeviceToken(String token) {
        Log.i(LOG_TAG, "setNotificationDeviceToken() called with: token = {}", token);
        // An empty or null token is logged and dropped. Otherwise the call is delegated with a
        // null click action, and the overload repeats the same check.
        if (TextUtils.isEmpty(token)) {
            Log.e(LOG_TAG, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        setNotificationDeviceToken(token, null);
    }

    /**
     * Set FCM device token for the SDK.
     *
     * @param token        FCM device token
     * @param clickAction  Click action in FCM notification.
     */
    @Override
    public void setNotificationDeviceToken(String token, String clickAction) {
        Log.i(LOG_TAG, "setNotificationDeviceToken() called with: token = {}, click action = {}", token, clickAction);
        if (TextUtils.isEmpty(token)) {
            Log.e(LOG_TAG, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        // Only the click action is supplied, so on this path the extra never carries a package
        // name or channel ids.
        String extra = createFcmNotificationInfo(null, null, null, clickAction);
        Log.i(LOG_TAG, "registerNotification: extra={}", extra);
        // The token and the extra are passed, with the other two arguments left null.
        SdkFactory.getBinderSdk().updateDeviceToken(token, null, extra, null);
    }

    /**
     * Fetch the Meet instance from notification intent.
     *
     * @param intent The intent instance for meet notification.
     * @param apiCallback The callback method of this API.
     */
    @Override
    public void fetchMeetFromMeetNotification(final Intent intent, final @NonNull ApiCallback<Meet> apiCallback) {
        Log.d(LOG_TAG, "fetchMeetFromMeetNotification called.");
        // The meeting is looked up by the intent's session_key extra. A null intent throws
        // NullPointerException before any query starts.
        String sessionKey = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(sessionKey, new ApiCallback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(LOG_TAG, "fetchMeetFromMeetNotification() fetch meet success.");
                // Each successful lookup wraps the returned binder in a new MeetImpl.
                MeetImpl sdkMeet = new MeetImpl(binder);
                apiCallback.onCompleted(sdkMeet);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMessage);

                int sdkError = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                apiCallback.onError(sdkError, sdkMsg);

            }
        });
    }

    /**
     * Fetch the Chat instance from Chat's notification intent.
     *
     * @param intent      The intent instance for Chat's notification.
     * @param apiCallback The callback method of this API.
     */
    @Override
    public void fetchChatFromChatNotification(final Intent intent, final @NonNull ApiCallback<Chat> apiCallback) {
        Log.d(LOG_TAG, "fetchChatFromMeetNotification called.");

        // The chat is looked up by the intent's board_id extra.
        String chatId = intent.getStringExtra("board_id");
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(chatId, new Interactor.Callback<UserBinder>() {

            public void onChatBinderFetched(UserBinder userBinder) {
                Log.d(LOG_TAG, "fetchChatFromMeetNotification fetch chat success.");

                // A successful query that returns no binder is still reported as an error: code 8
                // with its own "Chat not found!" text, not the standard message for 8.
                if (userBinder != null) {
                    ChatImpl sdkChat = new ChatImpl(userBinder);
                    apiCallback.onCompleted(sdkChat);
                } else {
                    apiCallback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", i, s);

                int sdkError = ErrorCodeUtils.convertToSDKErrorCode(i);
                String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                apiCallback.onError(sdkError, sdkMsg);
            }

            // The interactor answers through onCompleted, which routes the binder to
            // onChatBinderFetched.
            @Override
            public void onCompleted(UserBinder userBinder) {
                onChatBinderFetched(userBinder);
            }
        });
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * The HTTPS and WebSocket domains are always set together, separately from baseDomain.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }
}
