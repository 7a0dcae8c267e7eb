/*
 * Last step of declining a sign file: turns the interactor's decline result into a call on the
 * caller's callback, which it reaches through the load callback that created it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DeclineSignFileCallback implements Interactor.Callback<Void> {
    final DeclineSignFileLoadCallback loadCallback;

    DeclineSignFileCallback(DeclineSignFileLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(ChatDetailImpl.TAG, "declineSignFile - onCompleted() called with: response = {}", response);
        // The decline produces no value, so the caller is completed with null.
        loadCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
        // The SDK message is derived from the mapped code, not taken from the raw message.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessge = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        loadCallback.callback.onError(sdkErrorCode, sdkErrorMessge);
    }
}
