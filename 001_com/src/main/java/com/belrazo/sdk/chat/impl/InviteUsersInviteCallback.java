/*
 * Last step of inviting ids from one org: completes the caller's callback with null when the
 * interactor's invite succeeds, or with the mapped SDK code and message when it fails, reaching
 * the callback through the cap callback that created it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class InviteUsersInviteCallback implements Interactor.Callback<Void> {
    final InviteUsersCapCallback capCallback;

    InviteUsersInviteCallback(InviteUsersCapCallback capCallback) {
        this.capCallback = capCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(ChatDetailImpl.TAG, "inviteUsersWithOrgId success");
        // The invite produces no value, so the caller is completed with null.
        capCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        // The message sent to the caller is derived from the mapped code, not from the raw
        // message.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        capCallback.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
