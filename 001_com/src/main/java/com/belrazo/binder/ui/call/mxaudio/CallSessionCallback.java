/*
 * Receives the CallSession built by MeetCall and passes it, or the error, to the ApiCallback held
 * by the MeetQueryCallback that created it; this is the last step of an outgoing audio call.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import call.CallSession;

    class CallSessionCallback implements Interactor.Callback {
    final MeetQueryCallback queryCallback;

    CallSessionCallback(MeetQueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    public void handleSessionCreated(CallSession param) {
        CallSession session = param;
        queryCallback.callback.onCompleted(session);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(AudioCallModel.TAG, "create Audio Call Session: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
        queryCallback.callback.onError(errorCode, errorMessage);
    }

    @Override
    public void onCompleted(Object o) {
        handleSessionCreated((CallSession) o);
    }
}
