/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The session's VoIP audio: it carries
 * no sound, but joining, muting and leaving change the own roster entry's audio state and tell
 * the session's listeners.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

public class AudioProviderImpl implements MxVoipProvider {
    private final MxSessionCoreImpl session;
    private final OnVoipEventListener listener;

    public AudioProviderImpl(MxSessionCoreImpl session, OnVoipEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void muteSelf(ApiCallback<Void> callback) {
        session.setVoipStatus(session.getMyself(), Participant.VoipStatus.Mute, callback);
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> callback) {
        session.setVoipStatus(session.getMyself(), Participant.VoipStatus.Unmute, callback);
    }

    @Override
    public void quitVoip(ApiCallback<Void> callback) {
        session.leaveVoip(this, callback);
    }

    /** Tells the VoIP listener that the audio is gone. */
    public void notifyDisconnected() {
        if (listener != null) {
            listener.onVoipDisconnected(this, null);
        }
    }

    public void notifyConnected() {
        if (listener != null) {
            listener.onVoipConnecting(this);
            listener.onVoipConnected(this);
        }
    }
}
