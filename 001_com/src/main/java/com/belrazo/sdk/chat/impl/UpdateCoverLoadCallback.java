/*
 * First step of changing the chat cover: after the chat's binder loads, it passes the file path to
 * the shared interactor's updateThumbnail, with UpdateCoverCallback reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class UpdateCoverLoadCallback implements ApiCallback<BinderObject> {
    final String filePath;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;


    UpdateCoverLoadCallback(ChatDetailImpl chatDetail, String filePath, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "updateChatCover() loadBinder() success!");
        // The second argument is passed as null; UpdateCoverCallback receives the outcome.
        chatDetail.binderInteractor.updateThumbnail(filePath, null, new UpdateCoverCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no thumbnail update is made.
        callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
