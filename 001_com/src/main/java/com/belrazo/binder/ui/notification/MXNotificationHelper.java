/*
 * Turns incoming push intents into Android status-bar notifications and app-icon badge counts.
 * handleIncomingMessage decides whether anything is posted, then hands off to dispatchByAction,
 * which picks a posting path from the action_loc_key extra and gets its body text from
 * buildMessageText. Board-scoped actions get a stable per-board notification id and an accumulated
 * message list from NotificationStorage, so repeat pushes update one notification. Other actions
 * get a session, call or time-based id. A separate entry path (preProcessMXNotification,
 * processMXNotification) filters intents by a marker extra, the action key, the opened binder and
 * the stored user id, then hands them to MXNotificationHandler on the UI thread. Every member is
 * static; shared state is read from ApplicationDelegate, NotificationStorage and GlobalSettings.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.HandlerOnUIThread;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.InflaterContextWrapper;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.util.List;
import java.util.ListIterator;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for handling push notifications.
 */
public class MXNotificationHelper {

    /**
     * Tag passed to every Log call in this class.
     */
    private final static String LOG_TAG = "MXNotificationHelper";

    /**
     * Extra: KEY_TEXT_REPLY
     */
    public static final String KEY_TEXT_REPLY ="key_text_reply";

    /*
    * Extra: SESSION_KEY
    * Usage: Used as the notification id of a meet invitation.
    */
    public static final String SESSION_KEY = "session_key";

    /**
     * Extra: message_title
     */
    public static final String BELRAZO_MESSAGE_TITLE_TEXT = "com_belrazo_sdk_message_title";

    /**
     * Extra: isShowNotification
     */
    public static final String BELRAZO_MESSAGE_SHOW_NOTIFICATION = "com_belrazo_sdk_show_notification";

    /**
     * Extra: alert_sound
     * Usage: Set the sound for the pre-processed notification.
     */
    public static final String BELRAZO_MESSAGE_ALERT_SOUND = "com_belrazo_sdk_alert_sound";

    /**
     * Extra: board_id
     * Usage: Notification belongs to a board.
     */
    public static final String BINDER_ID = "board_id";
    /**
     * Extra: action_loc_key
     * Usage: Notification action.
     */
    public final static String ACTION_LOC_KEY = "action_loc_key";

    /**
     * Intent extra holding the board's unread count as a decimal string; the dispatch code treats
     * a missing value as 1 and throws NumberFormatException, uncaught, on a non-numeric one.
     */
    public static final String BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";
    /**
     * Intent extra whose value becomes the content title of a board message-list notification.
     */
    public static final String BOARD_NAME = "board_name";

    /**
     * Function:
     *   Handle the belrazo notification received by service.
     * Process flow:
     *   1. Optionally check that the message belongs to the current user.
     *   2. Dispatch notification by cases.
     *   3. Notify badge number.
     */
    public static void handleIncomingMessage(Context context, Intent intent, boolean checkUser) {
        // A null intent is only logged; no notification is posted and the badge is left unchanged.
        if (intent == null) {
            Log.e(LOG_TAG, "handleIncomingMessage, intent is null!!!");
            return;
        }

        // When checkUser is false the user filter is skipped entirely; when it is true, an intent
        // without a user_id extra still passes.
        if (checkUser && !isMessageForCurrentUser(intent))
            return;
        Log.d(LOG_TAG, "handleIncomingMessage() - received " + intent.getExtras());
        // True only when the screen is on and the app is not in the background. It is stored on
        // the intent, and content intents built by createBaseBuilder copy every extra, so the flag
        // reaches the activity opened from the notification.
        boolean isAppActive = !UIDevice.isScreenOff(context) && !Foreground.get(context).isBackground();
        intent.putExtra("isAppActive", isAppActive);

        // Marks the intent as having come through the notification path; like isAppActive it is
        // copied into content intents built from this intent.
        intent.putExtra("is_notification", true);

        String actionLocKey = intent.getStringExtra(ACTION_LOC_KEY);
        String binderId = intent.getStringExtra(BINDER_ID);
        // The board currently open in the UI, or null; it is compared with the push's board id to
        // suppress duplicate alerts.
        final UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        boolean shouldShowNotification ;
        // Suppression needs all four conditions. Example: board_id "b1", opened binder "b1" and
        // app in the foreground gives no notification; the same push with the app backgrounded, or
        // for board "b2", is posted.
        if (!TextUtils.isEmpty(binderId)&& openedBinder!=null && TextUtils.equals(binderId,openedBinder.getBinderId())&&Foreground.get(context).isForeground()) {
            shouldShowNotification = false;
        } else {
            shouldShowNotification = true;
        }

        if (shouldShowNotification) {
            dispatchByAction(context, intent, actionLocKey);
        }

        // The badge is updated only for pushes without an action key, and this runs even when the
        // notification itself was suppressed above.
        if (TextUtils.isEmpty(actionLocKey)) {
            showBadgeCount(context, intent);
        }
    }

    /**
     * Reads the "badge" extra as a decimal string: "0" clears the launcher badge and "5" sets it
     * to 5. A missing extra returns early; a null or non-numeric value makes Integer.valueOf throw
     * NumberFormatException, which is printed and ignored, leaving the badge as it was.
     */
    private static void showBadgeCount(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("badge")) {
            return;
        }
        String badgeStr = intent.getStringExtra("badge");
        try {
            int badgeCount = Integer.valueOf(badgeStr);
            if (badgeCount == 0) {
                ShortcutBadger.removeCount(context);
            } else {
                ShortcutBadger.applyCount(context, badgeCount);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body text once with buildMessageText and the default title from resources, then
     * branches on the action key. Each branch chooses its own notification id scheme, which
     * decides whether a later push replaces this notification or is shown beside it.
     */
    private static void dispatchByAction(Context context, Intent intent, String actionLocKey) {
        final String title = context.getString(R.string.mx_notification_title);
        String alert = buildMessageText(context, intent);

        // For MIA the system notification is posted only when the app is not in the foreground,
        // but handleMeetInvited runs in either case, so the calling UI is scheduled even while the
        // app is visible.
        if ("MIA".equals(actionLocKey)) {
            // event meet
            if (!Foreground.get(context).isForeground())   {
                String sessionKey = intent.getStringExtra(SESSION_KEY);
                int notifyId;

                try {
                    // A numeric session key becomes the notification id, so a second push for the
                    // same session replaces the first. Example: session_key "4711" gives id 4711.
                    // A missing or non-numeric key falls back to the current time truncated to
                    // int.
                    notifyId = Integer.parseInt(sessionKey);
                } catch (NumberFormatException e) {
                    notifyId = (int) System.currentTimeMillis();
                }

                showNotificationWithId(context, title, alert, notifyId, intent);
            }
            // Called after the notification is posted; the content intent was already built by
            // then, so extras added inside handleMeetInvited are not in it.
            handleMeetInvited(context, intent);
        } else if ("ACA".equals(actionLocKey)) {
            // ACA pushes carry a JSON "request" extra and are read along object.user.call_logs[0].
            // org.json getters throw JSONException for missing keys, so a malformed payload ends
            // in the catch below and nothing is posted or cancelled.
            try {
                // While the app is in the foreground an ACA push neither posts nor cancels
                // anything.
                if(Foreground.get(context).isForeground()){
                    return;
                }

                String request = intent.getStringExtra("request");
                if (StringUtils.isEmpty(request))
                    return;
                JSONObject requestJSON = new JSONObject(request);

                JSONObject object = requestJSON.getJSONObject("object");
                if (object == null) {
                    return;
                }
                JSONObject user = object.getJSONObject("user");
                if (user == null) {
                    return;
                }
                JSONArray call_logs = user.getJSONArray("call_logs");
                if (call_logs==null || call_logs.length()<=0) {
                    return;
                }
                JSONObject call_log = call_logs.getJSONObject(0);
                if (call_log == null) {
                    return;
                }
                // The call log's sequence is the notification id, tying an incoming-call
                // notification to later status updates. Example: {sequence: 12, status:
                // "CALL_STATUS_RINGING"} posts id 12; a later push for sequence 12 with any other
                // status cancels id 12.
                int sequence = call_log.getInt("sequence");
                String status = call_log.getString("status");
                if (!"CALL_STATUS_INITIALIZED".equals(status) && !"CALL_STATUS_RINGING".equals(status)) {
                    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(sequence);
                } else {
                    // Builds an android.resource URI to the meetcalling raw resource inside this
                    // app's package, so the call notification uses that sound instead of the
                    // default.
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.meetcalling);
                    postNotification(context, title, alert, soundUri, sequence, intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("BIA".equals(actionLocKey) || "CIA".equals(actionLocKey) || "CDA".equals(actionLocKey)
                || "MVA".equals(actionLocKey) || "MHA".equals(actionLocKey) || "MDA".equals(actionLocKey)
                || "MAA".equals(actionLocKey) || "MCA".equals(actionLocKey) || "MUA".equals(actionLocKey)) {
            // If the push carries an arg1 extra, its string value becomes the title; when the key
            // exists but holds no string, getStringExtra returns null and the default title is
            // used.
            String customTitle = null;
            if (hasArg1Extra(intent)) {
                customTitle = intent.getStringExtra("arg1");
            }
            if (customTitle != null)
                showNotification(context, customTitle, alert, intent);
            else
                showNotification(context, title, alert, intent);

        } else if ("GIA".equals(actionLocKey)  || "TRMA".equals(actionLocKey) || "FRMA".equals(actionLocKey)
                || "PMA".equals(actionLocKey)) {
            // These actions use a fresh time-based id, so each push is shown as its own
            // notification rather than replacing an earlier one.
            showNotification(context, title, alert, intent);
        } else if (!TextUtils.isEmpty(intent.getStringExtra(BINDER_ID))) {
            // Every remaining action needs a non-empty board id; without one, the push falls
            // through this chain and nothing is posted.
            final String binderId = intent.getStringExtra(BINDER_ID);

            if ("GMA".equals(actionLocKey)) {
                // The id comes from NotificationStorage keyed by board, so repeated GMA pushes for
                // the same board overwrite one notification rather than stacking.
                int notificationId = NotificationStorage.getNotificationID(context, binderId);

                int unreadCount;
                final String unreadCountString = intent.getStringExtra(BOARD_FEED_UNREAD_COUNT);
                if (unreadCountString == null) {
                    unreadCount = 1;
                } else {
                    // A non-numeric count throws NumberFormatException here; this method does not
                    // catch it, so it propagates to the caller of handleIncomingMessage.
                    unreadCount = Integer.parseInt(unreadCountString);
                }
                showSingleMessage(context, notificationId, binderId, title, null, unreadCount);
            } else  if ("FASA".equals(actionLocKey) || "FCRA".equals(actionLocKey) || "FASA".equals(actionLocKey)
                    ||"FRMA".equals(actionLocKey) ||"FCPA".equals(actionLocKey) ||"FRPA".equals(actionLocKey)
                    || "FTDA".equals(actionLocKey) || "TCRA".equals(actionLocKey) || "TUPA".equals(actionLocKey)
                    || "TDLA".equals(actionLocKey) || "TASA".equals(actionLocKey) || "TDDA".equals(actionLocKey)
                    || "TCPA".equals(actionLocKey) || "TCMA".equals(actionLocKey) || "TATA".equals(actionLocKey)
                    || "TRMA".equals(actionLocKey) || "TRPA".equals(actionLocKey) || "TDAA".equals(actionLocKey)
                    || "PPA".equals(actionLocKey) || "FRA".equals(actionLocKey) || "FAA".equals(actionLocKey)
                    || "FRAA".equals(actionLocKey) || "FPA".equals(actionLocKey) || "FCA".equals(actionLocKey)
                    || "FDDA".equals(actionLocKey) || "FDAA".equals(actionLocKey) || "BCA".equals(actionLocKey)
                    || "BPA".equals(actionLocKey) || "PAA".equals(actionLocKey)   || "PA".equals(actionLocKey)
                    || "SAA".equals(actionLocKey) || "SDA".equals(actionLocKey) || "SCA".equals(actionLocKey)
                    || "PCA".equals(actionLocKey) || "BEA".equals(actionLocKey)) {
                // Same per-board id as the GMA path, so these actions and GMA pushes for one board
                // share and replace a single notification.
                int notificationId = NotificationStorage.getNotificationID(context, binderId);

                int unreadCount;
                final String unreadCountString = intent.getStringExtra(BOARD_FEED_UNREAD_COUNT);
                if (unreadCountString == null) {
                    unreadCount = 1;
                } else {
                    unreadCount = Integer.parseInt(unreadCountString);
                }

                // The returned list is what gets rendered: showMessageList takes its last entry as
                // the newest line and ticker.
                final List<String> messageList = NotificationStorage.newMessageArrived(notificationId, alert, unreadCount);
                String binderName = intent.getStringExtra(BOARD_NAME);
                // Passing feed_sequence routes the builder through
                // createBinderBuilderWithSequence, so tapping the notification carries that
                // sequence to the activity.
                showMessageList(context, notificationId, binderId, binderName, null, messageList, unreadCount, intent.getStringExtra("feed_sequence"));

            } else if (StringUtils.isEmpty(actionLocKey) || !StringUtils.isEmpty(alert)) {
                int notificationId = NotificationStorage.getNotificationID(context, binderId);
                int unreadCount;
                final String unreadCountString = intent.getStringExtra(BOARD_FEED_UNREAD_COUNT);
                if (unreadCountString == null) {
                    unreadCount = 1;
                } else {
                    unreadCount = Integer.parseInt(unreadCountString);
                }
                final List<String> messageList = NotificationStorage.newMessageArrived(notificationId, alert, unreadCount);
                String binderName = intent.getStringExtra(BOARD_NAME);
                showMessageList(context, notificationId, binderId, binderName, null, messageList, unreadCount, intent.getStringExtra("feed_sequence"));
            }
        }
    }

    /**
     * Returns the notification body: a non-empty "body" extra wins; otherwise a string resource
     * chosen by the action key is formatted with the arg1 to arg4 extras. An unknown key, or a
     * null intent, returns null. The checks are independent if blocks and chains, but each tests a
     * different key, so at most one template assignment takes effect.
     */
    private static String buildMessageText(Context context, Intent intent) {
        String msgText = null;

        // Every getString call below resolves through this wrapper rather than through the
        // caller's context.
        Context wrappedContext = new InflaterContextWrapper(context,null);
        context = wrappedContext;

        if (null == intent)
            return msgText;

        // Example: body "Hello" is returned as-is whatever the action key, so the templates below
        // only apply to pushes without body text.
        if (!TextUtils.isEmpty(msgText = intent.getStringExtra("body"))) {
            return msgText;
        }

        String actionLocKey = intent.getStringExtra(ACTION_LOC_KEY);
        // GIA returns at once; the other branches of this chain assign msgText and fall through,
        // and the later blocks test other keys, so the value survives to the return.
        if ("GIA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String teamName = intent.getStringExtra("arg2");
            return context.getString(R.string.Msg_Team_Invitation, actorName, teamName);
        } else if ("MIA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String meetName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.MIM, actorName);
        } else if ("MAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String meetName = intent.getStringExtra("arg2");
            String meetTime = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.MAM, actorName, meetName, meetTime);
        } else if ("MCA".equals(actionLocKey)) {
            String meetName = intent.getStringExtra("arg2");
            String meetTime = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.MCM, meetName);
        } else if ("MDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String meetName = intent.getStringExtra("arg2");
            String meetTime = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.MDM, actorName, meetName, meetTime);
        } else if ("MUA".equals(actionLocKey)) {
            String meetName = intent.getStringExtra("arg2");
            String meetTime = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.MUM, meetName, meetTime);
        } else if ("MVA".equals(actionLocKey) || "MHA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String meetName = intent.getStringExtra("arg2");
            String meetTime = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.MVM, actorName, meetName, meetTime);
        } else if ("SFA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.SFM, actorName);
        } else if ("SAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SAM, actorName, fileName);
        } else if ("SHA".equals(actionLocKey)) {
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SHM, fileName);
        } else if ("SSA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SSM, actorName, fileName);
        } else if ("SCA".equals(actionLocKey)) {
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SCM, fileName);
        } else if ("SDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SDM, actorName, fileName);
        } else if ("SEA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SEM, actorName, fileName);
        } else if ("SGA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.SGM, actorName);
        }

        // The caller name falls back in order: arg1, then the peer SIP address inside the JSON
        // request via getCallerName, then the localized "Unknown" string.
        if ("ACA".equals(actionLocKey)) {
            String callerName = intent.getStringExtra("arg1");
            if (StringUtils.isEmpty(callerName)) {
                callerName = getCallerName(intent);
            }
            // if callerName is empty, display 'Unknown'
            if (StringUtils.isEmpty(callerName)) {
                callerName = context.getString(R.string.Unknown);
            }
            msgText = context.getString(R.string.Call_from, callerName);
        }
        if ("BEA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BEM, actorName);
        }

        if ("TCRA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FCRM, actorName);
        } else if ("TUPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.TUPM,actorName, todoTitle);
        } else if ("TDLA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.TDLM,actorName, todoTitle);
        } else if ("TASA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FASM, actorName);
        } else if ("TDDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.TDDM,actorName, todoTitle);
        } else if ("TCPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FCPM, actorName);
        } else if ("TCMA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.TCMM,actorName, todoTitle);
        } else if ("TATA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.TATM, actorName);
        } else if ("TRMA".equals(actionLocKey)) {
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FRMM, todoTitle);
        } else if ("TRPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FRPM, actorName);
        } else if ("TDAA".equals(actionLocKey)) {
            String todoTitle = intent.getStringExtra("arg2");
            String dueDate = intent.getStringExtra("arg4");

            // The template is used only when formatDate accepts arg4; otherwise msgText stays null
            // for TDAA.
            if (DateFormatUtil.formatDate(dueDate) != null) {
                msgText = context.getString(R.string.FDAM, todoTitle);
            }
        }

        if ("BIA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BIM, actorName);
        }
        if ("BDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BDM, actorName, binderName);
        }
        if ("BJA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BJM, actorName, binderName);
        }
        if ("BLA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BLM, actorName, binderName);
        }
        if ("CIA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.CIM, actorName);
        }

        if("BCA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BCM, actorName, binderName);
        }

        if("BAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BAM, actorName);
        }

        if("BFA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BFM, actorName);
        }

        if ("BFDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BFDM, actorName, binderName);
        }

        if("BPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BPM, actorName);
        }

        if("BVA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BVM, actorName);
        }

        if("BMA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BMM, actorName);
        }

        if("BNA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.BNM, actorName);
        }

        if("PA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.PM, actorName);
        }

        if("PDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String pageName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.PDM, actorName, pageName);
        }
        if("PCA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String pageName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.PCM, actorName, pageName);
        }

        if("PAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.PAM, actorName);
        }
        if("TIA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.TIM, actorName);
        }
        if("TAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.TAM, actorName);
        }
        if("CJA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.CJM, actorName);
        }

        if("CLA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.CLM, actorName);
        }

        if("CDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.CDM, actorName);
        }
        if("LSA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.LSM, actorName);
        }

        // Each branch of this chain formats one template from arg1 to arg3; the FRAA branch reuses
        // the BAM template.
        if("PPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String pageName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.PPM, actorName, pageName);
        }else if ("FRA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String repliedTo = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FRM, actorName, repliedTo);
        }else if("FRAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.BAM, actorName);
        }else if ("FAA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.FAM, actorName);
        }else if ("FPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.FPM, actorName);
        }else if ("FCA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            msgText = context.getString(R.string.FCM, actorName);
        }else if("FDDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg3");
            msgText = context.getString(R.string.FDDM,actorName, todoTitle);
        }else if("FDAA".equals(actionLocKey)) {
            String todoTitle = intent.getStringExtra("arg2");
            String dueDate = intent.getStringExtra("arg4");
            // As with TDAA, FDAA gets text only when the due date in arg4 can be formatted;
            // otherwise the method returns null.
            if (DateFormatUtil.formatDate(dueDate) != null) {
                msgText = context.getString(R.string.FDAM, todoTitle);
            }
        }

        if ("FCRA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FCRM, actorName);
        }
        if ("FASA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FASM, actorName);
        }
        if ("FRMA".equals(actionLocKey)) {
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FRMM, todoTitle);
        }
        if ("FCPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FCPM, actorName);
        }
        if ("FRPA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FRPM, actorName);
        }
        if ("FTDA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String todoTitle = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.FTDM, actorName);
        }
        if ("PMA".equals(actionLocKey)) {
            msgText = context.getString(R.string.PMM);
        }
        if("MRA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String meetName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.MRM, meetName);
        }

        if("BOA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.x_made_you_the_owner_of_x, actorName, binderName);
        }

        if ("TRAA".equals(actionLocKey)) {
            msgText = context.getString(R.string.TRAM);
        }
        if ("TRSA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String transactionName = intent.getStringExtra("arg4");
            msgText = context.getString(R.string.TRSM,actorName, transactionName);
        }
        if ("TRUA".equals(actionLocKey)) {
            String actorName = intent.getStringExtra("arg1");
            String transactionName = intent.getStringExtra("arg2");
            msgText = context.getString(R.string.TRUM,transactionName);
        }
        if ("TREA".equals(actionLocKey)) {
            msgText = context.getString(R.string.TREA);
        }
        // May be null for unknown keys or unformattable due dates; callers pass it straight on as
        // notification text.
        return msgText;
    }

    /**
     * Walks request.object.user.call_logs[0].peer.sip_address in the JSON "request" extra and
     * parses the SIP address with SipUri. It prefers the parsed display name, then the user name,
     * and returns an empty string for a missing request, a missing or empty field, or a JSON
     * error, never null.
     */
    private static String getCallerName(Intent intent) {

        String request = intent.getStringExtra("request");
        Log.i(LOG_TAG, "getNameFromSipAddress: request={}", request);
        if (StringUtils.isEmpty(request))
            return "";

        String sipAddress;
        String displayName;
        String userName = "";
        try {
            JSONObject requestJSON = new JSONObject(request);
            JSONObject object = requestJSON.getJSONObject("object");
            if (object == null) {
                return userName;
            }
            JSONObject user = object.getJSONObject("user");
            if (user == null) {
                return userName;
            }
            JSONArray call_logs = user.getJSONArray("call_logs");
            if (call_logs==null) {
                return userName;
            }
            if (call_logs.length()<=0) {
                return userName;
            }
            JSONObject call_log = call_logs.getJSONObject(0);
            if (call_log == null) {
                return userName;
            }
            JSONObject peer = call_log.getJSONObject("peer");
            if (peer == null) {
                return userName;
            }
            sipAddress = peer.getString("sip_address");
            if (StringUtils.isEmpty(sipAddress)) {
                return userName;
            }

            // The parsed contact's displayName and userName are read directly, so parseSipContact
            // must return a non-null object for any non-empty address.
            SipUri.ParsedSipContactInfos parsedInfos = SipUri.parseSipContact(sipAddress);

            if( !StringUtils.isEmpty( displayName = parsedInfos.displayName ) ){
                return displayName;
            }

            if( !StringUtils.isEmpty( userName = parsedInfos.userName ) ){
                return userName;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the address parses but yields neither a display name nor a user name, and
        // after a JSONException.
        return "";
    }

    /**
     * Has an empty body; calling it has no effect.
     */
    public static void cleanup() {
    }


    /**
     * Returns true without doing anything for non-MIA intents, and false after scheduling the
     * calling UI. The only caller here ignores the result. getExtras() must be non-null, which
     * holds when dispatchByAction calls it because it read the action key first.
     */
    private static boolean handleMeetInvited(final Context context, final Intent intent) {
         String actionLocKey = intent.getExtras().getString(ACTION_LOC_KEY);
        if (!"MIA".equals(actionLocKey)) {
            Log.d(LOG_TAG, "checkMeetInvitedMessage not a MIA notification");
            return true;
        }
        // processCallingUI is posted to the UI thread because this method can run on whatever
        // thread delivered the push.
        HandlerOnUIThread.getInstance().postImmediately(new Runnable() {
            @Override
            public void run() {
                MXNotificationHandler.processCallingUI(context, intent);
            }
        });
        // Stores the meetcalling sound URI as a string extra on the shared intent, so anything
        // that reads this intent afterwards sees it.
        intent.putExtra(BELRAZO_MESSAGE_ALERT_SOUND, "android.resource://" + context.getPackageName() + "/" + R.raw.meetcalling);
        return false;
    }

    /**
     * Accepts a push that has no user_id. Otherwise it compares the push's user_id with the last
     * signed-in user id. Example: user_id "u1" against a stored "u2" returns false.
     */
    private static boolean isMessageForCurrentUser(Intent intent) {
        String userId = intent.getStringExtra("user_id");
        if (TextUtils.isEmpty(userId))
            return true;

        if(TextUtils.isEmpty(ApplicationDelegate.getLastUserId())){
            // The last user id is cached; when the cache is empty it is reloaded from local
            // storage before comparing, so a fresh process does not reject every addressed push.
            ApplicationDelegate.readUserIdFromLocal(ApplicationDelegate.getContext());
        }
        if (!userId.equals(ApplicationDelegate.getLastUserId())) {
            Log.w(LOG_TAG, "Get message didn't belong to current logged in user.");
            return false;
        }
        return true;
    }

    /**
     * Requires extras and a non-empty action key, and rejects pushes for the board currently open.
     * Unlike handleIncomingMessage, this check ignores foreground state, so an open board
     * suppresses the push even with the app in the background.
     */
    private static boolean isValidBelrazoNotification(Intent intent) {
        if (intent == null)
            return false;

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        String bindId = intent.getStringExtra(BINDER_ID);

        if(TextUtils.isEmpty(actionLocKey)){
            return false;
        }
        final UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();

        if(!TextUtils.isEmpty(bindId) && openedBinder!=null && TextUtils.equals(bindId,openedBinder.getBinderId())){
            return false;
        }
        return true;
    }

    /**
     * Determine if the message is Belrazo notification
     * @param intent intent data of notification
     * @return true - is a belrazo notification
     *         false  - not a belrazo notification
     */
    private static boolean isBelrazoMessage(Intent intent) {
        // Detects the push by the presence of a string extra named "belrazo"; its value is never
        // examined.
        if (intent == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, intent is null");
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, no extras");
            return false;
        }

        Log.d(LOG_TAG, "isBelrazoMessage extras=" + extras);

        // Any non-null string value passes; a missing key, or one mapped to a non-string value,
        // reads as null here.
        String is_belrazo = extras.getString("belrazo", null);
        if (is_belrazo == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + is_belrazo);
            return false;
        }

        return true;
    }

    /**
     * Function:
     *   Determine if the notification is a Belrazo notification which type
     *   is MIA(like: meet invited)
     *
     * @param intent intent data of notification
     * @return true - is a belrazo MIA notification
     *         false - not a belrazo MIA notification.
     */
    public static boolean isBelrazoMeetNotification(Intent intent) {
        // Callers must pass an intent that has extras, because getExtras() is dereferenced without
        // a null check.
        String actionLocKey = intent.getExtras().getString(ACTION_LOC_KEY);
        if (!"MIA".equals(actionLocKey)) {
            Log.d(LOG_TAG, "checkMeetInvitedMessage not a MIA notification");
            return false;
        }
        return true;
    }


    /**
     * Function:
     *  Pre-process notification before launch .
     * @param intent intent data of notification
     *
     * @return true: a valid Belrazo notification for the current user
     *         false: otherwise.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        // Checks run cheapest first: marker extra, then action key and opened board, then user id,
        // which may read local storage.
        Log.d(LOG_TAG, "preProcessMXNotification called.");
        if (!isBelrazoMessage(intent)) {
            Log.d(LOG_TAG,"preProcessMXNotification, not a Belrazo Notification");
            return false;
        }

        if (!isValidBelrazoNotification(intent)) {
            Log.d(LOG_TAG,"preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }

        if(!isMessageForCurrentUser(intent)) {
            Log.d(LOG_TAG,"preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }

        return true;
    }

    /**
     * Public access to buildMessageText, so other components format push text the same way the
     * posted notifications do.
     */
    public static String getMXNotificationText(Context context, Intent intent) {
        return buildMessageText(context, intent);
    }

    /**
     * The caller supplies the request code, so distinct codes give distinct PendingIntents.
     * auto_launch is set after copying the push extras, so it is always false here even if the
     * push carried another value.
     */
    public static PendingIntent getMXNotifiationIntent(Context context, Intent intent, int requestCode) {
        //create a pending intent for the notification
        Intent contentIntent = new Intent(context, MXRemoteNotificationActivity.class);
        contentIntent.putExtras(intent);
        contentIntent.putExtra("auto_launch", false);
        // The flag set depends on the API level; from M onward a different value is passed than
        // FLAG_UPDATE_CURRENT alone.
        int intentType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 201326592 : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, requestCode, contentIntent, intentType);
    }

    /**
     * Function:
     *  Process the notification.
     *
     * @param intent intent data of notification
     * @return true if the notification was handed over for processing.
     */
    public static boolean processMXNotification(final Context context, final Intent intent) {
        Log.d(LOG_TAG, "processMXNotification");
        // Unlike preProcessMXNotification, this path does not check the target user.
        if (!isBelrazoMessage(intent) || !isValidBelrazoNotification(intent)) {
            Log.e(LOG_TAG,"processMXNotification, not a valid Belrazo Notificiation");
            return false;
        }

        // MXNotificationHandler.process always runs on the UI thread; called from a background
        // thread it is queued, so this method returns before processing finishes.
        if (!AndroidUtils.isUIThread()) {
            HandlerOnUIThread.getInstance().postImmediately(new Runnable() {
                @Override
                public void run() {
                    MXNotificationHandler.process(context,intent);
                }
            });
        } else {
            MXNotificationHandler.process(context, intent);
        }
        // True means handed over, not completed; on the background path processing may still be
        // pending.
        return true;
    }

    /**
     * NotificationStorage reports -1 when no id has been assigned for the board; in that case
     * there is nothing to cancel or clear.
     */
    public static void clearNotificationByBinderId(String binderId){

        int notificationID = NotificationStorage.getExistingNotificationID(ApplicationDelegate.getContext(), binderId);

        if (notificationID != -1) {
            NotificationManager notificationManager = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationID);
            // The next message of the binder starts a fresh list of lines.
            NotificationStorage.clearMessages(notificationID);
        }
    }

    /**
     * Posts with no custom sound, so postNotification falls back to the system default sound and
     * vibration flags.
     */
    private static void showNotification(Context context, String title, String message, Intent intent) {
        showNotificationWithSound(context, title, message, null, intent);
    }

    /**
     * The id is the current time truncated to int, so two posts in the same millisecond share an
     * id and the second replaces the first.
     */
    private static void showNotificationWithSound(Context context, String title, String message, Uri sound, Intent intent) {
        int notificationId = (int)System.currentTimeMillis();
        postNotification(context, title, message, sound, notificationId, intent);
    }

    /**
     * Lets the caller fix the id, so a later post with the same id replaces this notification.
     */
    private static void showNotificationWithId(Context context, String title, String message, int notificationId, Intent intent) {
        postNotification(context, title, message, null, notificationId, intent);
    }

    /**
     * requestId is used both as the PendingIntent request code and as the notification id. A
     * custom sound replaces the default-sound flag. Trace: vibrate mode on, KEY_VIBRATE true,
     * ringer off, sound null gives DEFAULT_VIBRATE only; ringer on with a custom sound sets that
     * sound plus DEFAULT_VIBRATE.
     */
    private static void postNotification(Context context, String title, String message, Uri sound, int requestId, Intent intent) {

        NotificationCompat.Builder builder = createBaseBuilder(context, requestId, intent);

        builder.setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Notification notification = builder.build();
        // The vibrate preference defaults to true when it has never been saved.
        boolean bShouldNotification = GlobalSettings.read("KEY_VIBRATE", true);
        if (AndroidUtils.isVibrateOn(context) && bShouldNotification){
            if ( sound == null ) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.sound = sound;
            }
        }
        if( AndroidUtils.isRingerOn(context) ){
            if ( sound == null ) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = sound;
            }
            if( bShouldNotification ){
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification instead of adding
        // another.
        nMgr.notify(requestId, notification);
    }

    /**
     * The content intent opens MXRemoteNotificationActivity with the push extras copied in. Using
     * requestCode as the PendingIntent request code keeps intents for different notification ids
     * from overwriting each other's extras.
     */
    private static NotificationCompat.Builder createBaseBuilder(Context context, int requestCode, Intent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ApplicationDelegate.getInstance().getNotificationChannelID())
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(ContextCompat.getColor(context, R.color.mxColorPrimary))
                .setAutoCancel(true)
                .setLights(Color.GREEN, 1000, 1000);

        Intent contentIntent = new Intent(context, MXRemoteNotificationActivity.class);
        // auto_launch is set before the push extras are copied, so a push that carries its own
        // auto_launch overrides this false, unlike in getMXNotifiationIntent.
        contentIntent.putExtra("auto_launch", false);
        if(intent!=null) {
            contentIntent.putExtras(intent);
        }

        int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 201326592 : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, contentIntent, intentFlag);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * Shows a fixed "new message" text instead of the push content, with a board-scoped tap intent
     * from createBinderBuilder.
     */
    private static void showSingleMessage(Context context, int notificationID, String binderId, String title, Bitmap largeIcon, int unreadCount){
        NotificationCompat.Builder builder = createBinderBuilder(context, notificationID, binderId, title, null, largeIcon);
        builder.setContentText(ApplicationDelegate.getString(R.string.you_ve_got_a_new_message));
        notifyBuilder(builder, notificationID, context);
    }

    /**
     * Convenience overload with no feed sequence, so the tap intent uses only the board id.
     */
    private static void showMessageList(Context context, int notificationID, String bid, String title, Bitmap largeIcon, final List<String> messageList, int unreadCount) {
        showMessageList(context, notificationID, bid, title, largeIcon, messageList, unreadCount,null);
    }

    /**
     * The message list must be non-empty on every path, because the content text indexes into it.
     * The last element is the newest and is also the ticker. Example: ["a","b","c"] with
     * unreadCount 5 gives text "[5] c", expanded lines c, b, a and summary "+2". A count of 1 or
     * less than 0 shows only the first element.
     */
    private static void showMessageList(Context context, int notificationID, String bid, String title, Bitmap largeIcon, final List<String> messageList, int unreadCount, String sequence) {
        String ticker = null;
        if (messageList.size() > 0) {
            ticker = messageList.get(messageList.size() - 1);
        }
        NotificationCompat.Builder builder;
        if (TextUtils.isEmpty(sequence)) {
            builder = createBinderBuilder(context, notificationID, bid, title, ticker, largeIcon);
        } else {
            builder = createBinderBuilderWithSequence(context, notificationID, bid, title, ticker, largeIcon, sequence);
        }

        // A count of 0 is shown as "[*]" with the full inbox, rather than falling to the
        // single-line case.
        if (unreadCount == 0) {
            builder.setContentText("[*] " + messageList.get(messageList.size() - 1));

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            // Iterates from the end so the expanded view lists the newest message first.
            for (ListIterator<String> iterator = messageList.listIterator(messageList.size()); iterator.hasPrevious(); ) {
                final String message = iterator.previous();
                inboxStyle.addLine(message);
            }
            builder.setStyle(inboxStyle);
        } else if (unreadCount > 1) {
            builder.setContentText("[" + unreadCount + "] " + messageList.get(messageList.size() - 1));

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            for (ListIterator<String> iterator = messageList.listIterator(messageList.size()); iterator.hasPrevious(); ) {
                final String message = iterator.previous();
                inboxStyle.addLine(message);
            }
            // The stored list can be shorter than the server's unread count; the difference is
            // shown as a "+n" summary, and nothing is shown when the list covers the whole count.
            final int more = unreadCount - messageList.size();
            if (more > 0) {
                inboxStyle.setSummaryText("+" + more);
            }
            builder.setStyle(inboxStyle);
        } else {
            // Covers an unread count of exactly 1, and any negative count.
            builder.setContentText(messageList.get(0));
        }
        notifyBuilder(builder, notificationID, context);
    }


    /**
     * Overload without a feed sequence, so the tap intent carries only the board id and
     * auto_launch.
     */
    private static NotificationCompat.Builder createBinderBuilder(Context context, int notificationID, String binderID, String contentTitle, String ticker, Bitmap largeIcon) {
        return createBinderBuilderWithSequence( context,  notificationID,  binderID,  contentTitle,  ticker,  largeIcon, null);
    }

    /**
     * Unlike createBaseBuilder, the tap intent holds only binder_id, auto_launch and an optional
     * feed_sequence, not the push extras. The request code is the per-board notification id, so a
     * newer post for a board refreshes that board's PendingIntent.
     */
    private static NotificationCompat.Builder createBinderBuilderWithSequence(Context context, int notificationID, String binderID, String contentTitle, String ticker, Bitmap largeIcon, String sequence) {
        Intent contentIntent = new Intent(context, MXRemoteNotificationActivity.class);
        contentIntent.putExtra("binder_id", binderID);
        contentIntent.putExtra("auto_launch", false);
        if (!TextUtils.isEmpty(sequence)) {
            contentIntent.putExtra("feed_sequence", sequence);
        }
        int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 201326592 : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, contentIntent, intentFlag);

        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context, ApplicationDelegate.getInstance().getNotificationChannelID());
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);

        // The organization branding color is stored as a decimal int string and used when present;
        // a non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        final String colorString = ApplicationDelegate.getInstance().readOrgBrandingFromLocal("PREF_KEY_BRANDING_COLOR");

        if (TextUtils.isEmpty(colorString))
            builder.setColor(ContextCompat.getColor(context, R.color.mxColorPrimary));
        else {
            int intColor = Integer.parseInt(colorString);
            builder.setColor(intColor);
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel( true );
        builder.setWhen( System.currentTimeMillis() );

        // The ticker and large icon are optional; null values leave the builder's defaults in
        // place.
        if( ticker != null )
            builder.setTicker( ticker );

        if( largeIcon != null )
            builder.setLargeIcon( largeIcon );

        builder.setLights(Color.GREEN, 1000, 1000);

        builder.setContentTitle( contentTitle );

        return builder;

    }

    /**
     * Applies the same vibrate and ringer rules as postNotification but never sets a custom sound,
     * so board notifications always use the default sound flag.
     */
    private static void notifyBuilder(NotificationCompat.Builder builder, int notificationID, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();
        boolean bShouldNotification = GlobalSettings.read("KEY_VIBRATE", true);
        if (AndroidUtils.isVibrateOn(context) && bShouldNotification) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (AndroidUtils.isRingerOn(context)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            if (bShouldNotification) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // Posting under the board's stable id replaces that board's earlier notification.
        notificationManager.notify(notificationID, notification);
    }
    /**
     * Tests only for the presence of the arg1 key; the value may still be null or a non-string
     * type.
     */
    private static boolean hasArg1Extra(Intent intent) {
        return intent != null && intent.hasExtra("arg1");
    }
}
