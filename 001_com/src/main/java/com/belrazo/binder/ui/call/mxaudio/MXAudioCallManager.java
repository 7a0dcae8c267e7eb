/*
 * Holds the app's single current audio CallSession and turns its listener callbacks into
 * CallSessionEvent objects posted on the default EventBus. setCallSession registers this manager
 * as the session's listener. State changes are posted as CALL_STATE_CHANGED events that carry the
 * new CallState, and onMeetStarted posts MEET_STARTED. When the session ends it is released: the
 * listener is cleared, the field is nulled and callbackHash is reset to zero.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.sdk.meet.model.MeetSession;

import app.state.CallState;
import call.CallSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理 audio 呼叫的 CallSession 及监听 call session 的变化
 */

public class MXAudioCallManager implements CallSession.CallSessionListener {
    /**
     * Set through setCallbackHash and reset to zero when the session is released.
     */
    private int callbackHash;

    private static MXAudioCallManager instance;

    private CallSession callSession;

    /**
     * Created lazily on first use, with a second null check inside the lock so two threads racing
     * past the first check do not both construct an instance.
     */
    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    private MXAudioCallManager() {
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * A null session is stored without registering a listener.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            callSession.setListener(this);
        }
    }

    private void releaseCallSession() {
        if (callSession != null) {
            callSession.setListener(null);
            callSession = null;
        }

        callbackHash = 0;
    }


    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }


    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallSessionEvent callSessionEvent = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(callSessionEvent);
    }


    @Override
    public void onCallStateChanged(CallState callState) {
        // The event carries the session held in the field, not a method argument, so it reflects
        // whatever setCallSession last stored.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(callState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // Reset the session
        releaseCallSession();
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {

    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {

    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {


    }

    public class CallSessionEvent {
        private CallSessionEventType eventType;
        private CallSession callSession;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        private Object data;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }
    }

    public enum CallSessionEventType {
        MEET_STARTED, ENDED, CALL_STATE_CHANGED,
    }
}
