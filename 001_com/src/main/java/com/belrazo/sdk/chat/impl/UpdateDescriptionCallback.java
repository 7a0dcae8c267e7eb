/*
 * Last step of updating the chat description: passes the interactor's success on to the caller's
 * callback, or maps the failure to an SDK code and message, reaching the callback through the load
 * callback that created it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class UpdateDescriptionCallback implements Interactor.Callback<Void> {
    final UpdateDescriptionLoadCallback loadCallback;

    UpdateDescriptionCallback(UpdateDescriptionLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(ChatDetailImpl.TAG, "updateChatDescription() updateDescription() success!");
        // The response has type Void, so the caller is completed with null, the same as the other
        // update paths.
        loadCallback.callback.onCompleted(response);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, message);
        // The raw code is mapped before the message is derived from it.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        loadCallback.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
