/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A meet session as the
 * program drives it: how to start or join one, recording, and the session and role events.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.MxSession;

public interface MxSessionProvider extends MxSession {

    /** What to start or join. A null sessionId starts a new meet. */
    class MxSessionConfig {
        public String topic;
        public String sessionId;
        public String username;
        public String originalBinderId;
        public String meetBinderId;
        public UserBinder personalRoom;
        public boolean autoRecordEnabled;
        public boolean isAudioCall;
        public boolean isUCCall;
    }

    enum MxRecordingStatus {
        STARTED, RESUMED, PAUSED, STOPPED
    }

    interface MxSessionEventListener {
        void onSessionUpToDate(MxSession mxSession);

        void onSessionTimeElapsed(MxSession mxSession, long elapsedMilliseconds);

        void onSessionExpired(MxSession mxSession);
    }

    interface OnRosterRoleChangedListener {
        void onPresenterChanged();

        void onHostChanged();
    }
}
