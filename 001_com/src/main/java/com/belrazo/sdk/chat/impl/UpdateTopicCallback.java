/*
 * Last step of updating the chat topic: completes the caller's callback with null once
 * renameBinder succeeds, or with the mapped SDK code and message, reaching the callback through
 * the load callback that created it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class UpdateTopicCallback implements Interactor.Callback<Void> {
    final UpdateTopicLoadCallback loadCallback;

    UpdateTopicCallback(UpdateTopicLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(ChatDetailImpl.TAG, "updateChatTopic() renameBinder() success!");
        // The rename produces no value, so the caller is completed with null.
        loadCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, message);
        // The raw code is mapped before the message is derived from it.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        loadCallback.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
