/*
 * First step of duplicating a chat: after the chat's binder loads, it asks the shared interactor
 * to duplicate it under the new name, with DuplicateChatCallback reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DuplicateChatLoadCallback implements ApiCallback<BinderObject> {
    final String newName;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    DuplicateChatLoadCallback(ChatDetailImpl chatDetail, String newName, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.newName = newName;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "duplicateChat() loadBinder() success!");
        // Runs only after a successful load, so duplicateBinder acts on the binder just loaded
        // into chatDetail's interactor.
        chatDetail.binderInteractor.duplicateBinder(newName, new DuplicateChatCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessge = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no duplicate request is made.
        callback.onError(sdkErrorCode, sdkErrorMessge);
    }


}
