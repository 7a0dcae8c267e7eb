/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A live meet session and the events it sends.
 */
package com.belrazo.meetsdk;

import android.app.Application;

public interface MxSession {
    enum RecordingStatus {
        None, Started, Paused
    }

    enum ComponentType {
        Audio, Video, Chat, FilePresenting, ScreenShare
    }

    /** A dial-in number of the meet's audio conference. */
    class PhoneNumberInfo {
        public String location;
        public String number;
    }

    interface OnSessionEventListener {
        void onSessionStarted(MxSession session);

        void onSessionStartReconnecting(MxSession session);

        void onSessionReconnected(MxSession session);

        void onSessionReconnectTimeout(MxSession session);

        void onRecordingStatusChanged(MxSession session, RecordingStatus status);

        void onComponentStarted(MxSession session, ComponentType componentType);

        void onSessionEnded(MxSession session);

        void onSessionLockStateChange(boolean locked);

        void onParticipantJoined(MxSession session, Participant participant);

        void onParticipantUpdated(MxSession session, Participant participant);

        void onParticipantLeft(MxSession session, Participant participant);
    }

    String getSessionId();

    /** Prepares the engine for the application; the stand-in needs only the application. */
    static void initialize(Application application) {
        com.belrazo.meetsdk.internal.MxSessionManager.getInstance().setApplication(application);
    }
}
