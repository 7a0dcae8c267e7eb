/*
 * Last step of inviting a list of users: completes the caller's callback with null on success, or
 * with the mapped SDK code and message on failure, reaching the callback through the cap callback
 * that created it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class InviteWithUsersInviteCallback implements Interactor.Callback<Void> {
    final InviteWithUsersCapCallback capCallback;

    InviteWithUsersInviteCallback(InviteWithUsersCapCallback capCallback) {
        this.capCallback = capCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(ChatDetailImpl.TAG, "inviteWithUsers success");
        // The invite produces no value, so the caller is completed with null.
        capCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        // The message is rebuilt from the mapped code; the raw message appears only in the log.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        capCallback.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
