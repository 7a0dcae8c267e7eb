/*
 * First step of updating the chat description: after the chat's binder loads, it sends the new
 * description to the shared interactor's updateDescription, with UpdateDescriptionCallback
 * reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class UpdateDescriptionLoadCallback implements ApiCallback<BinderObject> {
    final String description;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;


    UpdateDescriptionLoadCallback(ChatDetailImpl chatDetail, String description, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.description = description;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "updateChatDescription() loadBinder() success!");
        // Runs only after a successful load, so the update targets the binder just loaded into
        // chatDetail's interactor.
        chatDetail.binderInteractor.updateDescription(description, new UpdateDescriptionCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no update is made.
        callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
