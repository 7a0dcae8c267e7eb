/*
 * Final step of duplicating a chat: wraps the duplicated UserBinder from the interactor in a
 * ChatImpl and hands it to the caller's callback, or maps the error to an SDK code and message.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DuplicateChatCallback implements Interactor.Callback<UserBinder> {
    final DuplicateChatLoadCallback loadCallback;

    DuplicateChatCallback(DuplicateChatLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(UserBinder response) {
        Log.i(ChatDetailImpl.TAG, "duplicateChat() duplicateBinder() success!");
        // The new ChatImpl wraps the duplicate returned by duplicateBinder, so the caller gets a
        // separate Chat object from the one it started with.
        Chat chat = new ChatImpl(response);
        loadCallback.callback.onCompleted(chat);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, message);
        // The raw code is mapped first, and the message is rebuilt from the mapped code.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessge = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        loadCallback.callback.onError(sdkErrorCode, sdkErrorMessge);
    }

}
