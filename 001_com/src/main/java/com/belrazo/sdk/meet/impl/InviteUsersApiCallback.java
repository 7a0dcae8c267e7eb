/*
 * Reports the result of the invite sent by InviteUsersCallback to the caller's SDK callback held
 * in that parent. On success the callback completes with null. A SessionError is logged, converted
 * to an SDK error code and matching message, and passed to onError. Neither path does anything
 * when the parent's callback is null.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class InviteUsersApiCallback implements ApiCallback<Void> {
    final InviteUsersCallback parent;

    InviteUsersApiCallback(InviteUsersCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(Void aVoid) {
        Log.i(MeetSessionImpl.TAG, "inviteParticipants: success");
        if (parent.callback != null) {
            parent.callback.onCompleted(null);
        }
    }

    @Override
    public void onFailed(SessionError sessionError) {
        Log.e(MeetSessionImpl.TAG, "inviteParticipants: onFailed() called with: error = {}", sessionError);
        if (parent.callback != null) {
            int error = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
            String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
            parent.callback.onError(error, errorMsg);
        }
    }
}
