/*
 * Declares the call operations a caller depends on: starting, joining, rejecting and cancelling a
 * call, with results delivered through ApiCallback. CallConfig carries the video, audio and
 * recording switches and an originating binder for startCall.
 */
package com.belrazo.binder.ui.call;

import call.CallSession;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

public interface CallModel {
    void startCall(final UserBinder binder, final User user, String userId, CallConfig config,
                   final ApiCallback<CallSession> callback);

    void joinCall(Meet currentCall, final ApiCallback<CallSession> callback);

    void rejectCall(Meet meet, ApiCallback<Void> apiCallback);

    void cancelCall(int callId);

    class CallConfig {
        public boolean isVideoOn;
        public boolean isAudioOn;
        public boolean isRecordOn;
        public UserBinder originalBinder;
    }
}
