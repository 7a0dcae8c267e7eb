/*
 * Turns call-list and call-session callbacks into EventBus posts and missed-call notifications,
 * through one lazily created shared instance. initialize registers it with CallManager, so
 * incoming and updated call lists arrive here, and setCallSession makes it the listener of a
 * CallSession. Incoming calls either open the incoming-call screen at once or become CallEvent
 * posts, which are sticky when no CallEvent subscriber is registered. Updated calls become
 * CallEvent posts and, for unanswered outgoing calls, a system notification posted through a
 * Handler. Session lifecycle callbacks become CallSessionEvent posts, and the ending of the
 * current session clears the stored session and callbackHash.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import calls.CallListener;

import app.calls.CallManager;

import call.CallSession;

import app.state.CallState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both listener interfaces, so one object receives CallManager's call lists and the
 * current session's lifecycle callbacks.
 */
public class PBXCallManager implements CallSession.CallSessionListener, CallListener {
    private static final String TAG = "PBXCallManager";
    /**
     * An opaque value that callers store and read back unchanged; onCallSessionEnded resets it to
     * 0 when the current session ends.
     */
    private int callbackHash;
    private boolean callActive;
    private CallSession callSession;
    /**
     * volatile, so a call stored by one thread is seen by readers on other threads without
     * locking.
     */
    private volatile Call lastRingCall;

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED
    }

    public enum CallEventType {
        INCOMING,
        UPDATE
    }

    /**
     * Payload for call posts: onCallsReceived sends INCOMING and onCallsUpdated sends UPDATE.
     */
    public class CallEvent {
        private Call call;
        private CallEventType CallEventType;

        public CallEvent(Call call, CallEventType CallEventType) {
            this.call = call;
            this.CallEventType = CallEventType;
        }

        public CallEventType getEventType() {
            return CallEventType;
        }

        public Call getCall() {
            return this.call;
        }
    }

    /**
     * Payload for session lifecycle posts; the session may be null, because onCallSessionEnded can
     * receive a null session.
     */
    public class CallSessionEvent {
        private CallSession callSession;
        CallSessionEventType eventType;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return this.callSession;
        }
    }

    private static PBXCallManager instance = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and notifyMissedCall's checks run there.
     */
    private static Handler handler = new Handler();

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static PBXCallManager getInstance() {
        if (instance == null) {
            synchronized (PBXCallManager.class) {
                if (instance == null) {
                    instance = new PBXCallManager();
                }
            }
        }
        return instance;
    }

    private PBXCallManager() {
    }

    private boolean isSipCallActive() {
        return false;
    }

    private void notifyMissedCall(Call call) {
        // The checks run inside the posted task, so the call's status is read when the handler
        // runs it, not when the update arrives.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (call == null || !call.isOutgoingCall()) {
                    // only outgoing call
                    return;
                }

                CallState status = call.getStatus();
                // A notification follows only for NO_ANSWER, DECLINED or CANCELED; an outgoing
                // call in any other state returns here and nothing is shown.
                if (status != CallState.NO_ANSWER &&
                        status != CallState.DECLINED &&
                        status != CallState.CANCELED) {
                    return;
                }

                String fromUser = call.getDisplayName();
                if (!TextUtils.isEmpty(fromUser)) {
                    // The notification id is the current time cast to int (its low 32 bits), so
                    // each notification normally gets a new id and does not replace an earlier
                    // one.
                    showNotification(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Missed_call_from, fromUser),
                            null, (int) System.currentTimeMillis());
                } else {
                    // With no display name, the Unknown string takes the caller's place in the
                    // message.
                    showNotification(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Missed_call_from,
                                    ApplicationDelegate.getString(R.string.Unknown)),
                            null, (int) System.currentTimeMillis());
                }
            }
        };
        handler.post(task);
    }

    private static void showNotification(Context context, String tips, Uri ring, int notifyId) {
        // Every notification from here uses request code 1000, so with FLAG_UPDATE_CURRENT they
        // share one PendingIntent whose extras are refreshed each time.
        NotificationCompat.Builder nb = createNotificationBuilder(context, 1000);
        nb.setContentTitle(context.getString(R.string.mx_notification_title));
        nb.setContentText(tips);
        nb.setWhen(System.currentTimeMillis());
        nb.setTicker(tips);

        Notification n = nb.build();

        // In this first block, vibration needs both the stored KEY_VIBRATE setting (true when
        // unset) and the device's vibrate check.
        boolean vibrateEnabled = GlobalSettings.read("KEY_VIBRATE", true);
        boolean vibrateOn = AndroidUtils.isVibrateOn(context);
        if (vibrateOn && vibrateEnabled) {
            if (ring == null) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                n.sound = ring;
            }
        }

        // When the ringer is on, the default sound or the given Uri is used, and vibration is
        // added on the app setting alone, whatever the device vibrate check returned.
        boolean ringerOn = AndroidUtils.isRingerOn(context);
        if (ringerOn) {
            if (ring == null) {
                n.defaults |= Notification.DEFAULT_SOUND;
            } else {
                n.sound = ring;
            }
            if (vibrateEnabled) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, n);
    }

    private static NotificationCompat.Builder createNotificationBuilder(Context context, int iReqCode) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, ApplicationDelegate.getInstance().getNotificationChannelID())
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(ContextCompat.getColor(context, R.color.mxColorPrimary))
                .setAutoCancel(true)
                .setLights(0xff00ff00, 1000, 1000);

        // A tap brings the app forward as the launcher does (no screen of a call to open).
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("auto_launch", false);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; older versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, iReqCode, intent, flag);
        nb.setContentIntent(contentIntent);
        return nb;
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int hash) {
        this.callbackHash = hash;
    }

    public boolean isCallActive() {
        return this.callActive || isSipCallActive();
    }

    public void setCallActive(boolean active) {
        this.callActive = active;
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    /**
     * Logs the call before storing it; passing null clears the stored call.
     */
    public void setLastRingCall(Call lastRingCall) {
        Log.i(TAG, "setLastRingCall: call={}", lastRingCall);
        this.lastRingCall = lastRingCall;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * Registers this manager as the new session's listener so that its lifecycle callbacks arrive
     * here; passing null only clears the field.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (this.callSession != null) {
            this.callSession.setListener(this);
        }
    }

    public void initialize() {
        // Must run before calls can reach onCallsReceived and onCallsUpdated; cleanup undoes it by
        // passing null.
        CallManager.getInstance().setCallListener(this);
    }

    public void cleanup() {
        CallManager.getInstance().setCallListener(null);
    }

    public void onMeetStarted(CallSession session, MeetSession meetSession) {
        final CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallState callState) {
    }

    @Override
    public void onCallSessionEnded(CallSession session) {
        // The ENDED event is posted before any field is cleared, and it is posted for every
        // session, including ones that are not the current one.
        final CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);

        // MeetCallSession ends with a null session, which stands for the current one.
        if (this.callSession != null && (session == null || this.callSession == session)) {
            // The listener is detached and callbackHash reset only for the current session (or
            // null); when another session ends, the stored state stays as it is.
            this.callSession.setListener(null);
            this.callSession = null;
            this.callbackHash = 0;
        }
    }

    @Override
    public void onCallSessionReconnecting(CallSession session) {
        final CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnected(CallSession session) {
        final CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession session) {
        final CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns true only for a non-null member when the profile has SIP calling and a SIP
     * configuration and the member has at least one non-empty number among phone, extension and
     * work phone. For example, a member with only a work number passes, and a member with none
     * fails.
     */
    public boolean isSIPCallEnabled(UserObject binderMember) {
        if (binderMember == null) {
            return false;
        }

        if (!MyProfileInteractorImpl.getInstance().hasSIPCall()) {
            return false;
        }

        if (!MyProfileInteractorImpl.getInstance().isSIPConfigured()) {
            return false;
        }

        if (StringUtils.isEmpty(binderMember.getPhoneNum()) &&
                StringUtils.isEmpty(binderMember.getExtPhoneNum()) &&
                StringUtils.isEmpty(binderMember.getWorkPhoneNum())) {
            return false;
        }
        return true;
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (Call call : calls) {
            // The level is read again for each call. Level 0 opens the incoming-call screen
            // directly, and any other value hands the call to EventBus subscribers.
            int meetNotifyLevel = MyProfileInteractorImpl.getInstance().getCurrentUser().getMeetNotificationLevel();
            Log.i(TAG, "onCallsReceived: meetNotificationLevel={}", meetNotifyLevel);
            if (meetNotifyLevel == 0) {
                Navigator.navigateToIncomingCall(ApplicationDelegate.getContext(), call, null);
            } else {
                // Whether any subscriber is registered for CallEvent decides the post type. With
                // none, postSticky keeps the event, so a subscriber that registers later with
                // sticky delivery still gets it. EventBus keeps one sticky event per class, so a
                // later sticky CallEvent replaces an earlier one.
                boolean isAppOpened = EventBus.getDefault().hasSubscriberForEvent(CallEvent.class);
                Log.i(TAG, "onCallsReceived: isAppOpened={}", isAppOpened);
                CallEvent event = new CallEvent(call, CallEventType.INCOMING);
                if (isAppOpened) {
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().postSticky(event);
                }
            }
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (Call call : calls) {
            // Each update is posted first and then checked for a missed-call notification, which
            // runs later on the handler's thread.
            CallEvent event = new CallEvent(call, CallEventType.UPDATE);
            EventBus.getDefault().post(event);

            notifyMissedCall(call);
        }
    }
}
